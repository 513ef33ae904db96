/*
 * Backs a two-row language picker whose label, icon resource id and selected flag sit in parallel
 * arrays indexed by list position. Labels are looked up through the activity held by MoboSDK while
 * the adapter is being constructed, so that activity must already be set. Callers change rows with
 * setSelected, and the next getView shows the status icon and a different text color for selected
 * rows.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;

public class LanguageAdapter extends BaseAdapter {

	/**
	 * Labels and icons must keep the same length and order, because getCount counts labels while
	 * getView indexes icons and selected with the same position.
	 */
	String[] labels = { MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("layeraccount_account_setting_language_vn")), MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("layeraccount_account_setting_language_eng")) };
	int[] icons = { ResourceHelper.getDrawableId("sdk_mobo_ico_account_lang_1_vi"), ResourceHelper.getDrawableId("sdk_mobo_ico_account_lang_2_en") };
	Context context;
	/**
	 * Boxed Booleans with the first row selected at start; every slot must stay non-null because
	 * getView unboxes it.
	 */
	Boolean[] selected = new Boolean[] { true, false };

	public LanguageAdapter(Context c) {
		context = c;
	}

	public void setSelected(int index, Boolean status) {
		// An index at or past the array length is ignored.
		if (index < selected.length) {
			selected[index] = status;
		}
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id rather than a model object; positions outside 0 to 1 fall
		// back to the first icon.
		return position < 0 || position > 1 ? icons[0] : icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so convertView is replaced rather than reused.
		convertView = mInflater.inflate(ResourceHelper.getLayoutId("sdk_mobo_list_country_item"), null);
		ImageView avatarIcon = (ImageView) convertView.findViewById(ResourceHelper.getIdId("img_country_avatar_item"));
		TextView avatarText = (TextView) convertView.findViewById(ResourceHelper.getIdId("well_come_text_header"));
		ImageView selectIcon = (ImageView) convertView.findViewById(ResourceHelper.getIdId("img_select_status"));
		avatarIcon.setImageResource(icons[position]);
		avatarText.setText(labels[position]);
		// Selected rows show the status icon and get the first text color; other rows hide the
		// icon with GONE and get the second.
		if (selected[position]) {
			selectIcon.setVisibility(View.VISIBLE);
			avatarText.setTextColor(Color.parseColor("#47890B"));
		} else {
			selectIcon.setVisibility(View.GONE);
			avatarText.setTextColor(Color.parseColor("#505050"));
		}
		return convertView;
	}

	public String getLabel(int position) {
		// Returns null for a position at or past the label count.
		return position < labels.length ? labels[position] : null;
	}

}
