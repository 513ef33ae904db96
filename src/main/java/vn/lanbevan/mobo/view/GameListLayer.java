/*
 * Hosts a tabbed panel sized to 90 percent of the screen, with an event tab (type 2) and an
 * account tab (type 3). The current tab is kept in the static layerType. setLayerType and tab
 * clicks set it, then call updateTabs to redraw the icons and updateContent to swap the matching
 * layer into the main container. When events are enabled the event content is a LayerEvent web
 * page, driven by a browser bar whose back, next, home and refresh buttons act on the static
 * webView. pageListener mirrors page loading and history state in the bar icons.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.tab.AccountTabLayer;
import vn.lanbevan.mobo.view.tab.EventTabLayer;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.event.view.LayerEvent;
import vn.zenvenix.lib.ResultListener;

public class GameListLayer extends LayerBase implements OnClickListener {
	private Context context;
	private static String TAG = "LayerGameList";
	/**
	 * Static and shared by every instance. -1 makes the constructor show the language dialog
	 * instead of building the layout, 2 selects the event tab, 3 the account tab, and any other
	 * value gets the generic header with no content.
	 */
	public static int layerType = 0;

	private RelativeLayout contentLayer, browserBar, accountLayer;
	private RelativeLayout mainContainer;
	private ImageView closeButton;
	private LayerEvent eventLayer;
	private TextView headerTitle, eventHeader;
	private ImageView tabOneIcon;
	private ImageView tabTwoIcon;
	private RelativeLayout tabOne;
	private RelativeLayout tabTwo;
	/**
	 * Portrait or landscape as last read in setLayerType.
	 */
	private static int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Set only when updateContent builds a LayerEvent. It stays null for the EventTabLayer
	 * fallback, and each browser button checks it for null before use.
	 */
	public static WebView webView;
	public static String currentUrl;
	private ImageView backIcon;
	private ImageView nextIcon;
	private ImageView refreshIcon;
	/**
	 * Receives page events from LayerEvent: "start" spins the refresh icon, "finish" stops it, and
	 * a reply beginning with "code" goes to the MTSDK callback. After every event the back and
	 * next icons are redrawn from the web view's history.
	 */
	private ResultListener<String> pageListener = new ResultListener<String>() {

		@Override
		public void onFail(String response) {

		}

		@Override
		public void onSuccess(String response) {

			if ("start".equals(response)) {
				Animation rotateClockwick = AnimationUtils.loadAnimation(
						MoboSDK.getInstance().getActivity(),
						ResourceHelper.getAnimId("sdk_mobo_rotate_event_layout_reload_button"));

				refreshIcon
						.setImageResource(ResourceHelper
								.getDrawableId("sdk_mobo_ico_header_browser_refresh_active"));

				refreshIcon.startAnimation(rotateClockwick);
			} else if ("finish".equals(response)) {
				refreshIcon.clearAnimation();
				refreshIcon
						.setImageResource(ResourceHelper
								.getDrawableId("sdk_mobo_ico_header_browser_refresh"));
			} else if (response.startsWith("code")) {
				MTSDK.getInstance().callback.onSuccess(response);
			}

			if (webView != null) {
				// Activate the Back Button
				if (webView.canGoBack()) {
					if (backIcon != null)
						backIcon.setBackgroundResource(ResourceHelper
								.getDrawableId("back_active_xml"));
				} else {
					if (backIcon != null)
						backIcon.setBackgroundResource(ResourceHelper
								.getDrawableId("back_selector"));
				}

				// Activate the Next Button
				if (webView.canGoForward()) {
					if (nextIcon != null)
						nextIcon.setBackgroundResource(ResourceHelper
								.getDrawableId("next_active_xml"));
				} else {
					if (nextIcon != null)
						nextIcon.setBackgroundResource(ResourceHelper
								.getDrawableId("next_selector"));
				}
			}
		}
	};

	/**
	 * resizeWindow runs for every type. With type -1 no layout is inflated and initViews is
	 * skipped, so the view fields stay null.
	 */
	public GameListLayer(Context context, int type) {
		super(context);
		this.context = context;
		this.name = "layerGameList";
		this.layerType = type;
		resizeWindow();

		if (layerType == -1) {
			GuiManager2.getInstance().showLanguageDialog(2);
		} else {
			LayoutInflater inf = LayoutInflater.from(context);
			parentView = inf.inflate(
					ResourceHelper.getLayoutId("sdk_mobo_game_list"), null);
			addView(parentView);
			initViews(context);

		}
	}

	private void resetTabIcons() {
		tabOneIcon.setImageResource(ResourceHelper
				.getDrawableId("sdk_mobo_ico_tab_event_up"));
		tabTwoIcon.setImageResource(ResourceHelper
				.getDrawableId("sdk_mobo_ico_tab_setting_up"));
	}

	/**
	 * In landscape the generic title replaces the event header by default, and case 2 swaps them
	 * back. Content layers are cached per instance: the event layer is built once, and the account
	 * layer is built once but rebuilt on every call while Facebook is linked.
	 */
	private void updateContent() {
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			eventHeader.setVisibility(View.GONE);
			headerTitle.setVisibility(View.VISIBLE);
		}

		RelativeLayout layoutTmp = null;
		switch (layerType) {
		default:
			headerTitle.setText(context
					.getString(ResourceHelper.getStringId("Game_header")));
			break;
		case 2:
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				eventHeader.setVisibility(View.VISIBLE);
				headerTitle.setVisibility(View.GONE);
			}

			browserBar.setVisibility(View.VISIBLE);
			headerTitle.setText(context.getString(ResourceHelper.getStringId("Game_tab_event")));
			// The choice between LayerEvent and EventTabLayer is made only on the first build; a
			// later change to isEventEnabled does not replace the cached layer.
			if (contentLayer == null) {
				if (ModelSettings.getInstance().isEventEnabled()) {

					MTSDK.getInstance().setGameData(MoboSDK.getInfoGame());
					eventLayer = new LayerEvent(context,
							MTSDK.moboSDKData, pageListener);
					contentLayer = eventLayer;

					webView = eventLayer.getWebview();
					currentUrl = eventLayer.getLink();

				} else {
					contentLayer = new EventTabLayer(context,
							2);
				}
			}
			layoutTmp = contentLayer;
			break;
		case 3:
			headerTitle
					.setText(context.getString(ResourceHelper.getStringId("Game_tab_account")));
			if (accountLayer == null) {
				accountLayer = new AccountTabLayer(context);
			}

			if (UserSession.getInstance().isFacebookLinked()) {
				accountLayer = new AccountTabLayer(context);
			}
			layoutTmp = accountLayer;
			break;
		}
		// In the default case layoutTmp is null, so the container is emptied and the failing add
		// is swallowed by the catch.
		try {
			mainContainer.removeAllViews();
			mainContainer.addView(layoutTmp);
		} catch (Exception e) {

		}

	}

	/**
	 * Both tabs get the same background and their up icons; only types 2 and 3 then switch one
	 * icon to its down state.
	 */
	private void updateTabs() {
		tabOne.setBackgroundResource(ResourceHelper.getColorId("c_black_3"));
		tabTwo.setBackgroundResource(ResourceHelper.getColorId("c_black_3"));
		resetTabIcons();
		switch (layerType) {
		case 2:
			tabOneIcon.setImageResource(ResourceHelper
					.getDrawableId("sdk_mobo_ico_tab_event_down"));
			break;
		case 3:
			tabTwoIcon.setImageResource(ResourceHelper
					.getDrawableId("sdk_mobo_ico_tab_setting_down"));
			break;
		}
	}

	private void initViews(Context context) {

		MEUtil.hideWatingDialog();
		LinearLayout linearLayout = (LinearLayout) findViewById(ResourceHelper
				.getIdId("layout_tab_game_list"));
		// The weight sum is 2 with events enabled and 1 without, so the remaining tab fills the
		// row.
		linearLayout.setWeightSum(getVisibleTabCount());

		browserBar = (RelativeLayout) findViewById(ResourceHelper
				.getIdId("layout_event"));
		if (layerType == 2)
			browserBar.setVisibility(View.VISIBLE);
		headerTitle = (TextView) findViewById(ResourceHelper
				.getIdId("well_come_text_header"));

		mainContainer = (RelativeLayout) parentView
				.findViewById(ResourceHelper.getIdId("main_view"));

		closeButton = ((ImageView) parentView.findViewById(ResourceHelper
				.getIdId("header_close_imageview")));
		closeButton.setOnClickListener(this);
		eventHeader = (TextView) parentView
				.findViewById(ResourceHelper.getIdId("tv_event_header"));

		tabOne = (RelativeLayout) parentView.findViewById(ResourceHelper
				.getIdId("tab_there"));
		tabTwo = (RelativeLayout) parentView.findViewById(ResourceHelper
				.getIdId("tab_four"));
		tabOneIcon = (ImageView) parentView.findViewById(ResourceHelper
				.getIdId("image_tab_3"));
		tabTwoIcon = (ImageView) parentView.findViewById(ResourceHelper
				.getIdId("image_tab_4"));
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		RelativeLayout backButton = (RelativeLayout) findViewById(ResourceHelper
				.getIdId("bt_back"));
		RelativeLayout nextButton = (RelativeLayout) findViewById(ResourceHelper
				.getIdId("bt_next"));
		backIcon = (ImageView) findViewById(ResourceHelper.getIdId("bt_back_image"));
		nextIcon = (ImageView) findViewById(ResourceHelper.getIdId("bt_next_image"));

		RelativeLayout homeButton = (RelativeLayout) findViewById(ResourceHelper
				.getIdId("bt_home"));
		RelativeLayout refreshButton = (RelativeLayout) findViewById(ResourceHelper
				.getIdId("img_refresh"));
		refreshIcon = (ImageView) findViewById(ResourceHelper
				.getIdId("img_refresh_child"));

		// Home Button
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Loads LayerEvent's link rather than currentUrl; currentUrl only decides whether
				// a page was ever set.
				if (webView != null && currentUrl != null
						&& !"".equals(currentUrl)) {
					try {

						webView.loadUrl(LayerEvent.getLink());

					} catch (Exception e) {
					}
				}
			}
		});

		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView != null)
					webView.reload();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		// Hides the event tab when events are disabled, to match the weight computed by
		// getVisibleTabCount.
		if (!ModelSettings.getInstance().isEventEnabled())
			tabOne.setVisibility(View.GONE);
		updateTabs();
		MEUtil.applyFontToViews(parentView);

	}

	private float getVisibleTabCount() {
		float count = 2;
		if (!ModelSettings.getInstance().isEventEnabled()) {
			count -= 1;
		}
		return count;
	}

	/**
	 * Centers a layer that covers 90 percent of each dimension. On a 1080 by 1920 display the
	 * width is 972 and the height 1728, with x = 540 - 486 = 54 and y = 960 - 864 = 96. The casts
	 * drop fractional pixels.
	 */
	public void resizeWindow() {
		DisplayMetrics metrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = (int) (metrics.widthPixels * 0.90);
		int screenHeight = (int) (metrics.heightPixels * 0.90);
		int x = metrics.widthPixels / 2 - screenWidth / 2;
		int y = metrics.heightPixels / 2 - screenHeight / 2;
		GuiManager2.getInstance().resizeLayer(x, y, screenWidth, screenHeight);
	}

	/**
	 * Needs initViews to have run, since it reads browserBar. Type 2 falls back to 3 when events
	 * are disabled. orientation is refreshed here so updateContent picks the headers for the
	 * current configuration.
	 */
	public void setLayerType(int type) {
		orientation = getResources().getConfiguration().orientation;
		switch (type) {
		case 2:
			if (!ModelSettings.getInstance().isEventEnabled()) {
				type = 3;
			}
			break;
		}
		layerType = type;
		// The browser bar belongs to the event tab only.
		browserBar.setVisibility(layerType == 2 ? View.VISIBLE : View.GONE);
		updateTabs();
		updateContent();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Hidden on every click; only the event tab shows it again.
		browserBar.setVisibility(View.GONE);

		if (view == tabOne) {
			browserBar.setVisibility(View.VISIBLE);
			layerType = 2;
			updateTabs();
			updateContent();
		} else if (view == tabTwo) {
			layerType = 3;
			updateTabs();
			updateContent();
		} else if (view == closeButton) {
			this.closeButtonPressed();
		}
	}
}
