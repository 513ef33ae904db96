/*
 * Binds a list of PhoneEntry items to rows showing an avatar from a URL, the prefix as "(+prefix)"
 * and the phone number, reusing inflated rows through a view holder. The list is kept as passed
 * in, not copied, and getMoboId maps a row position to its account id.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.LoginPhoneView.PhoneEntry;
import vn.lanbevan.mobo.view.uis.ViewFeedImage;

public class MultiAccountAdapter extends BaseAdapter {
	private ArrayList<PhoneEntry> accounts;
	private Context mContext;

	public MultiAccountAdapter(Context activity,
			ArrayList<PhoneEntry> accounts) {
		this.accounts = accounts;
		mContext = activity;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int pos) {
		return accounts.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * A recycled row carries its ItemHolder as the tag, so lookups happen only on first inflation;
	 * e.g. prefix "1" shows as "(+1)".
	 */
	@Override
	public View getView(final int position, View cView, ViewGroup parent) {
		ItemHolder iHolder;
		if (cView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			cView = inflater.inflate(ResourceHelper
					.getLayoutId("sdk_mobo_dialog_multiaccount_list_item"),
					parent, false);
			iHolder = new ItemHolder();
			iHolder.avatar = (ViewFeedImage) cView.findViewById(ResourceHelper
					.getIdId("img_contry_avatar"));
			iHolder.countryCode = (TextView) cView.findViewById(ResourceHelper
					.getIdId("tv_select_country_code"));			
			iHolder.phoneNumber = (TextView) cView.findViewById(ResourceHelper
					.getIdId("tv_phone_number"));			
			cView.setTag(iHolder);
		} else {
			iHolder = (ItemHolder) cView.getTag();
		}
		PhoneEntry entry = accounts.get(position);
		
		iHolder.avatar.setImageUrl(entry.getIcon());
		iHolder.countryCode.setText("(+" + entry.getPrefix() + ")");
		iHolder.phoneNumber.setText(entry.getPhone());
		
		return cView;
	}

	/**
	 * Positions at or past the list size give "-1"; a negative position reaches ArrayList.get and
	 * throws.
	 */
	public String getMoboId(int position) {
		return (position < accounts.size()) ? accounts.get(position).getMoboID()
				: "-1";
	}

	/**
	 * Caches the three row views found at inflation so getView can fill a recycled row without
	 * searching again.
	 */
	private static class ItemHolder {
		ViewFeedImage avatar;
		TextView countryCode;
		TextView phoneNumber;		
	}

}
