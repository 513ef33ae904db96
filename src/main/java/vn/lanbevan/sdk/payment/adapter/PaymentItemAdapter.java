/*
 * Binds a list of PaymentItem values to list rows, inflating one row layout and caching its three
 * child views in a holder stored as the row's tag. Counts and items come from the list passed to
 * the constructor, not from ArrayAdapter's own storage, which super(context, 0) leaves empty. Each
 * bind sets the title and a price with "$" appended, then starts an image download into the logo
 * view.
 */
package vn.lanbevan.sdk.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.utils.DownloadImageTask;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.model.PaymentItem;
import vn.lanbevan.sdk.payment.utils.UrlParamUtils;

public class PaymentItemAdapter extends ArrayAdapter {
	Context context;
	List<PaymentItem> items;

	public PaymentItemAdapter(Context context, List<PaymentItem> items) {
		super(context, 0);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getPaymentAt(position);
	}

	public PaymentItem getPaymentAt(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again rather than cast, so the cast in
		// the else branch only sees views tagged here.
		if(convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.payment_item_dialog, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.tvMoPayTitle);
			holder.titleView.setTextColor(Color.parseColor("#3d3d3d"));
			holder.priceView = (TextView)convertView.findViewById(R.id.tvPrice);
			holder.priceView.setTextColor(Color.parseColor("#3d3d3d"));
			holder.logoView = (ImageView)convertView.findViewById(R.id.ivMoPayIconLogo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PaymentItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		// A null or empty right title clears the price text, so a recycled row does not keep the
		// previous item's price.
		if(!UrlParamUtils.isNullOrEmpty(item.getRightTitle())) {
			holder.priceView.setText(item.getRightTitle() + "$");
		} else {
			holder.priceView.setText("");
		}
		// A new download task starts on every bind, including when a scrolled row is reused for
		// another item.
		new DownloadImageTask(holder.logoView).execute(item.getIconLink());
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView logoView;
		TextView titleView;
		TextView priceView;
	}
}
