/*
 * Feeds a list of ModelCountryCode to a list view, each row showing an icon loaded from a URL, the
 * country name and the dial code in parentheses. getView reuses recycled rows and keeps their
 * child views in a ViewHolder stored as the row's tag, so view lookups happen once per inflated
 * row.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.data.ModelCountryCode;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ViewFeedImage;

public class CountryCodeAdapter extends BaseAdapter {

	private List<ModelCountryCode> items;
	private Context context;

	/**
	 * Only swaps the list reference; rows already on screen keep their old content until the list
	 * view asks the adapter again, for example after notifyDataSetChanged.
	 */
	public void setItems(List<ModelCountryCode> items) {
		this.items = items;
	}

	public CountryCodeAdapter(Context context, List<ModelCountryCode> items) {
		super();
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing the parent with false applies the parent's layout params without attaching
			// the row, which the list view does itself.
			convertView = inflater.inflate(ResourceHelper.getLayoutId("sdk_mobo_select_country_code_list_item"),
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ViewFeedImage) convertView.findViewById(ResourceHelper.getIdId("img_contry_avatar_me"));
			viewHolder.codeView = (TextView) convertView
					.findViewById(ResourceHelper.getIdId("tv_select_country_item_code"));
			viewHolder.nameView = (TextView) convertView
					.findViewById(ResourceHelper.getIdId("tv_select_country_item_name"));
			// The tag is what lets recycled rows skip findViewById in the else branch, so any
			// convertView passed back must be a row built by this adapter.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ModelCountryCode modelCountryCode = items.get(position);
		// Every field is set again on each call, including reused rows, so nothing from a
		// previously shown country is left behind.
		viewHolder.image.setImageUrl(modelCountryCode.getIcon());
		viewHolder.nameView.setText(modelCountryCode.getCountryName());
		// For a country code of 44 the label reads "(+44)".
		viewHolder.codeView.setText("(+" + modelCountryCode.getCountryCode() + ")");
		return convertView;
	}

	/**
	 * Caches the three child views of one inflated row.
	 */
	private class ViewHolder {

		ViewFeedImage image;
		TextView nameView;
		TextView codeView;

	}
}
