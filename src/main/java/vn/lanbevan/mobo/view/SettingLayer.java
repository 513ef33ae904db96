/*
 * Builds the settings dialog. It has a language picker that expands a list of icons and labels
 * from LanguageAdapter, a header with back and close buttons, and a policy text whose HTML links
 * open a full-screen web view. The constructor inflates the layout, marks the current language
 * from GuiManager2 as selected, wires the listeners and sizes the layer to 90% of the screen,
 * centred. Picking a language stores it through GuiManager2 and shows a fresh SettingLayer so
 * every text is reloaded. The static languageChanged flag carries whether that pick differed from
 * the saved preference over to the new instance.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.me.utils.Utilities;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelRequestInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.PrefsStore;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.Preference;

public class SettingLayer extends LayerBase  implements View.OnClickListener {

	private LinearLayout backButon,closeButton;
	private TextView titleText;
	private RelativeLayout languageLayout,countryLayout;
	private ImageView arrowImge, countryAvatar;
	private TextView countryName,policyText;
	private ListView countryList;
	private LanguageAdapter adapter;
	/**
	 * Static so it outlives each instance: every pick in onItemClick replaces this layer with a
	 * new one. It is set true when the picked position differs from the stored mobo_language
	 * preference.
	 */
	private static boolean languageChanged = false;
    public SettingLayer(Context context) {
		super(context);
		
		LayoutInflater inflate = LayoutInflater.from(context);
		parentView = inflate.inflate(ResourceHelper.getLayoutId("sdk_mobo_setting"), null);
		policyText = (TextView) parentView.findViewById(ResourceHelper.getIdId("mobo_setting_tv_policy_agreement"));
		languageLayout = (RelativeLayout)parentView.findViewById(ResourceHelper.getIdId("re_layout_language_parent"));
		countryLayout = (RelativeLayout)parentView.findViewById(ResourceHelper.getIdId("re_country_layout"));
		countryList = (ListView)parentView.findViewById(ResourceHelper.getIdId("list_country"));
		arrowImge = (ImageView)parentView.findViewById(ResourceHelper.getIdId("img_arrow_down"));
		countryAvatar = (ImageView)parentView.findViewById(ResourceHelper.getIdId("img_contry_avatar"));
		countryName = (TextView)parentView.findViewById(ResourceHelper.getIdId("tv_country_name"));
		backButon = (LinearLayout)parentView.findViewById(ResourceHelper.getIdId("sdk_mobo_header_menu_back_arrow_ll_back"));
		closeButton = (LinearLayout)parentView.findViewById(ResourceHelper.getIdId("sdk_mobo_header_menu_back_arrow_ll_close"));
		titleText = (TextView)parentView.findViewById(ResourceHelper.getIdId("sdk_mobo_header_menu_back_arrow_tv_title"));
		adapter = new LanguageAdapter(MoboSDK.getInstance().getActivity());
		countryList.setAdapter(adapter);
		titleText.setText(MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("layeraccount_account_setting")));
		titleText.setTypeface(null,Typeface.NORMAL);
		int languageIndex = GuiManager2.getInstance().getLanguageCode();
		// An index at or past the adapter's count leaves every row unselected and leaves the
		// header icon and name as laid out.
		if (languageIndex < adapter.getCount()) {
			// Exactly one row ends up flagged, because every other row is explicitly cleared and
			// no earlier selection can linger.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (i == languageIndex) {
					adapter.setSelected(i, true);
				} else {
					adapter.setSelected(i, false);
				}
			}
			adapter.notifyDataSetChanged();
			// getItem returns the row's drawable resource id as an Object, so it is cast back to
			// Integer for the header icon.
			countryAvatar.setImageResource((Integer) adapter.getItem(languageIndex));
			countryName.setText(adapter.getLabel(languageIndex));
		}

		languageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the list open or shut and swaps the arrow to match: the up icon while
				// the list is visible, the down icon while it is hidden.
				if (countryLayout.getVisibility() == View.VISIBLE) {
					countryLayout.setVisibility(View.GONE);
					arrowImge.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
				} else {
					countryLayout.setVisibility(View.VISIBLE);
					arrowImge.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowup"));
				}
			}
		});
		
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {
              // Stays -1 if reading the preference throws ClassCastException, and since a list
              // position is never negative, any pick then counts as a change.
              int languageCode = -1;
			try {
				languageCode = PrefsStore.getIntPref("mobo_language");
			} catch ( ClassCastException e) {
				Logger2.getInstance().error("LayerSetting", "get language code fail!");
			}
              languageChanged = languageCode != position;
              // The layer is replaced rather than updated in place so every string resource is
              // loaded again under the new language. The replacement's constructor re-reads the
              // language index and marks the new row.
              GuiManager2.getInstance().setLanguage2(position);
              GuiManager2.getInstance().showDialog(new SettingLayer(MoboSDK.getInstance().getActivity()));
          }
      });
		
		backButon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands control back to GuiManager2's language dialog whether or not the language
				// changed.
				GuiManager2.getInstance().showLanguageDialog(3);
				if(languageChanged){
				try{
						try {
							PrefsStore.getIntPref("mobo_language");
						} catch ( ClassCastException e) {
							Logger2.getInstance().error("LayerSetting", "get language code fail!");
						}
           		 }catch(Exception e){
           			 Logger2.getInstance().error("LayerSetting", "updateUserInfo Error: "+e.getMessage());
           		 }
					}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeButtonPressed();
			}
		});
		

		// The agreement string resource holds HTML, so Html.fromHtml turns its anchors into
		// URLSpans, which the loop below swaps for ClickableSpans.
		Spanned spannedHtml = Html.fromHtml(
				MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("mobo_policy_agreement"))
		);
		
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(spannedHtml);
		URLSpan[] urls = strBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
		
        for (URLSpan span : urls) {
        	makeLinksClickable(strBuilder, span);
        }
        
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
        // render but ignore touches.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(strBuilder);
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Example: on a 1080 x 1920 screen the width is 972 and the height 1728, so x = 540 - 486
		// = 54 and y = 960 - 864 = 96. That gives a centred box with a 5% margin on each side.
		int width = (int)(dm.widthPixels * 0.9);
		int height = (int)(dm.heightPixels * 0.9);
		int x = dm.widthPixels / 2 - width / 2;
		int y = dm.heightPixels / 2 - height / 2;
		GuiManager2.getInstance().resizeLayer(x, y, width, height);
      
        addView(parentView);
	}

	 /**
	  * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. On click it
	  * builds an address from a fixed page plus the platform, version, app name and language taken
	  * from ModelRequestInfo, and opens it full screen. The span's own URL only gates the click: a
	  * null or empty URL makes the click do nothing.
	  */
	 private void makeLinksClickable(SpannableStringBuilder strBuilder, final URLSpan span)
	    {
	        int start = strBuilder.getSpanStart(span);
	        int end = strBuilder.getSpanEnd(span);
	        CharSequence text = strBuilder.subSequence(start, end).toString();
	        int flags = strBuilder.getSpanFlags(span);
	        ClickableSpan clickable = new ClickableSpan() {
	            public void onClick(View view) {
	            	if(span.getURL() != null && !span.getURL().isEmpty()) {
	            		String url = "http://misc.portal.example/dieu-khoan-su-dung" + "?platform=android&version=" + ModelRequestInfo.getInstance().getVersion() + 
	            				"&app=" + ModelRequestInfo.getInstance().getAppName() + "&lang=" + ModelRequestInfo.getInstance().getLanguage();
	        			Utilities.openFullScreenWebview(url);
	            	}
	            }
	        };
	        strBuilder.setSpan(clickable, start, end, flags);
	        // Removing the original span leaves only the custom span at that range for
	        // LinkMovementMethod to find and call.
	        strBuilder.removeSpan(span);
	    }

	/**
	 * Reads the notification on/off setting stored under MeButtonView.notifyMessageTag. When
	 * nothing is stored it falls back to the me_btn_notification_default boolean resource. Any
	 * stored text other than "true" (ignoring case) parses as false. If any step throws, the
	 * result is the inverse of the default resource.
	 */
	private Boolean getOnOffSaveData(){
		Boolean tmp = false;
		try {
			//lay gia tri tu storage
			if(Preference.getInstance().get(MeButtonView.notifyMessageTag) == null){
				tmp = MoboSDK.getInstance().getActivity().getResources().getBoolean(ResourceHelper.getBoolId("me_btn_notification_default"));
			}else {
				tmp = Boolean.parseBoolean(Preference.getInstance().get(MeButtonView.notifyMessageTag));
			}
		
		} catch (Exception e) {
			tmp = !MoboSDK.getInstance().getActivity().getResources().getBoolean(ResourceHelper.getBoolId("me_btn_notification_default"));
		}		
		return tmp;
	}

}
