/*
 * Builds one row per ModelAuthorizeDevice with the device's phone, a "MoboID: " line and either
 * the active or the inactive status layout. It uses the same row layout and view ids as
 * AccountAdapter but without label fallback or styling.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.data.ModelAuthorizeDevice;
import vn.lanbevan.mobo.util.ResourceHelper;

public class SignOnAdapter extends BaseAdapter {

	private Context context;
	private List<ModelAuthorizeDevice> items;

	/**
	 * The list is kept by reference, so later changes to it show up in getCount and getView.
	 */
	public SignOnAdapter(Context context, List<ModelAuthorizeDevice> stringList) {
		this.context = context;
		this.items = stringList;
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
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so convertView is replaced rather than reused.
		convertView = mInflater.inflate(ResourceHelper.getLayoutId("sdk_mobo_sign_on_list_item"), null);
		TextView phone = (TextView) convertView.findViewById(ResourceHelper.getIdId("well_come_text_header"));
		// The phone is shown as is, with no fallback to another field.
		phone.setText(items.get(position).getPhone());
		TextView id = (TextView) convertView.findViewById(ResourceHelper.getIdId("wellcome_message_name"));
		// A MoboId of 123 gives "MoboID: 123", with a space after the colon and no styling.
		id.setText("MoboID: " + items.get(position).getMoboId());
		boolean isActive = items.get(position).isActive();

		LinearLayout active = (LinearLayout) convertView.findViewById(ResourceHelper.getIdId("layout_active"));
		LinearLayout unactive = (LinearLayout) convertView.findViewById(ResourceHelper.getIdId("layout_unactive"));
		// Exactly one status layout is visible, and the other is GONE.
		if (isActive) {
			active.setVisibility(View.VISIBLE);
			unactive.setVisibility(View.GONE);
		} else {
			unactive.setVisibility(View.VISIBLE);
			active.setVisibility(View.GONE);

		}
		return convertView;
	}
}
