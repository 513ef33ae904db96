/*
 * Lists country calling codes and records the picked one in the shared country object, which later
 * phone requests read for their prefix. After a pick or a close, a fresh phone screen is shown;
 * which one depends on the mode given at construction.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.lanbevan.mobo.data.ModelCountryCode;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.Message;

/**
 * Lists the country calling codes. A pick becomes the country of the phone screens, which is then
 * opened again: LoginPhoneView for mode 0, GuestPhoneView for mode 1.
 */
public class CountrySelectView extends LayerBase implements AdapterView.OnItemClickListener {

	private int mode;
	private List<ModelCountryCode> countries;
	private View closeButton;

	public CountrySelectView(Context context, int mode) {
		super(context);
		this.name = "layerCountrySelect";
		this.mode = mode;
		parentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sdk_mobo_country_select"), null);
		addView(parentView);

		// The list is parsed with Gson from a JSON string resource, and the adapter gets this same
		// list, so click positions index straight into it.
		countries = Message.GSON.fromJson(getResources().getString(ResourceHelper.getStringId("sdk_mobo_country_codes")),
				new TypeToken<List<ModelCountryCode>>() {
				}.getType());
		ListView listView = (ListView) parentView.findViewById(ResourceHelper.getIdId("country_select_list"));
		listView.setAdapter(new CountryCodeAdapter(context, countries));
		listView.setOnItemClickListener(this);
		closeButton = parentView.findViewById(ResourceHelper.getIdId("country_select_close"));
		closeButton.setOnClickListener(this);
		MEUtil.applyFontToViews(parentView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ModelCountryCode country = countries.get(position);
		// Prefix and icon are written into the object returned by getCountry(), where
		// ActivePhoneLayer reads the prefix before sending a PIN request.
		ModelInformation.getInstance().getCountry().setPrefix(country.getCountryCode());
		ModelInformation.getInstance().getCountry().setAvatar(country.getIcon());
		reopenPhoneView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == closeButton) {
			// Closing also reopens the phone screen, just without changing the country that was
			// set before.
			reopenPhoneView();
		}
	}

	private void reopenPhoneView() {
		// Only mode 1 goes to GuestPhoneView; 0 and any other value go to LoginPhoneView.
		if (mode == 1) {
			// The new screen is built on the SDK's activity, not on this view's context.
			GuiManager2.getInstance().showDialog(new GuestPhoneView(MoboSDK.getInstance().getActivity()));
		} else {
			GuiManager2.getInstance().showDialog(new LoginPhoneView(MoboSDK.getInstance().getActivity()));
		}
	}
}
