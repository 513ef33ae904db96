/*
 * Shows a date picker in a dialog and, when its button is pressed, passes the chosen date to the
 * result listener as a zero-padded day/month/year string, then closes. The layout must contain
 * button1 and datePicker1, which ResourceHelper finds by name.
 */
package vn.lanbevan.mobo.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import vn.zenvenix.lib.ResultListener;

public class UpdateUserInfoDateDialog extends Dialog implements View.OnClickListener
{
	private Button buton;
	private DatePicker dp;
	private ResultListener<String> resl;
	public UpdateUserInfoDateDialog(Context context, ResultListener<String> resultListener)
	{
		super(context);
		this.resl=resultListener;
		this.setContentView(ResourceHelper.getLayoutId("sdk_mobo_updateuserinfo_datetime"));
		this.setTitle(context.getString(ResourceHelper.getStringId("LayerUpdateUserInfo_dialog_title")));
		buton=(Button) this.findViewById(ResourceHelper.getIdId("button1"));
		buton.setOnClickListener(this);
		dp = (DatePicker) this.findViewById(ResourceHelper.getIdId("datePicker1"));
	}
	@Override
	public void onClick(View v)
	{
		if(v==buton)
		{
			dp.clearFocus();
			String thang = "";
			String ngay = "";
			String nam = String.valueOf(dp.getYear());
			if(dp.getDayOfMonth() >= 10){
				ngay = String.valueOf(dp.getDayOfMonth());
			}else {
				ngay = "0"+String.valueOf(dp.getDayOfMonth());
			}
			
			// getMonth is zero-based, so one is added; days and months below 10 get a leading
			// zero, e.g. 5 March 2001 becomes 05/03/2001.
			if(dp.getMonth()+1 >= 10)
			{
				thang=String.valueOf(dp.getMonth()+1);
			}
			else
			{
				thang="0"+String.valueOf(dp.getMonth()+1);
			}
			
			// dd/MM/yyyy
			String date=ngay+"/"+thang+"/"+nam;
			Log.w("ngay", date);
			// The listener runs before the dialog is dismissed, and only onSuccess is ever called
			// here; closing the dialog another way reports nothing.
			resl.onSuccess(date);
			this.dismiss();
		}
	}
}
