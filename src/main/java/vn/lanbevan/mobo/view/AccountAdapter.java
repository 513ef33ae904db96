/*
 * Builds one list row per ModelAccountTrial. Each row shows a contact label, a "MoboID:" line in
 * bold grey, and one of two status layouts picked by the account's active flag. The list given to
 * the constructor is kept by reference, so getCount, getItem and getView all read that same list
 * and see any later changes made to it.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.data.ModelAccountTrial;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;

public class AccountAdapter extends BaseAdapter {

	private Context context;
	private List<ModelAccountTrial> items;

	public AccountAdapter(Context context, List<ModelAccountTrial> stringList) {
		this.context = context;
		this.items = stringList;

	}

	/**
	 * Reads the view's current text and wraps each occurrence of every non-null, non-empty string
	 * in a grey bold font tag. It then sets the result parsed as HTML. Each string is passed to
	 * replaceAll as a regular expression pattern, so matching follows regex rules. It must run
	 * after setText, because it styles whatever text is already present.
	 */
	public void bold(TextView textView, String... strings) {
		String string = textView.getText().toString();
		for (String text : strings) {
			if (text != null && !text.isEmpty()) string = string.replaceAll(text, "<font color='#9A9A9A'><b>" + text + "</b></font>");
		}
		textView.setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE);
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
		// A new row is inflated on every call and convertView is not reused, so every child view
		// is looked up again below.
		convertView = mInflater.inflate(ResourceHelper.getLayoutId("sdk_mobo_sign_on_list_item"), null);
		TextView phone = (TextView) convertView.findViewById(ResourceHelper.getIdId("well_come_text_header"));

		String phoneNumber = items.get(position).getPhone();
		String temporary = items.get(position).getTemporary();
		String email = items.get(position).getEmail();

		// Label precedence is the phone number when MEUtil.isNotEmpty accepts it, then the email
		// when non-empty, then the temporary value, which is shown as is even when empty.
		if (MEUtil.isNotEmpty(phoneNumber)) {
			phone.setText(phoneNumber);
		} else if (!TextUtils.isEmpty(email)) {
			phone.setText(email);
		} else {
			phone.setText(temporary);
		}
		TextView id = (TextView) convertView.findViewById(ResourceHelper.getIdId("wellcome_message_name"));
		String moboName = "MoboID:" + items.get(position).getMoboId();
		id.setText(moboName);
		// Because moboName is the whole label text, the entire label gets styled; a MoboId of 123
		// gives "MoboID:123", replaced by the same text inside the bold grey tag.
		bold(id, moboName);
		LinearLayout active = (LinearLayout) convertView.findViewById(ResourceHelper.getIdId("layout_active"));
		LinearLayout unactive = (LinearLayout) convertView.findViewById(ResourceHelper.getIdId("layout_unactive"));
		// Exactly one of the two status layouts is visible, and the other is GONE so it takes no
		// space.
		if (items.get(position).isActive()) {
			active.setVisibility(View.VISIBLE);
			unactive.setVisibility(View.GONE);
		} else {
			active.setVisibility(View.GONE);
			unactive.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
