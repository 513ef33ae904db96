package vn.lanbevan.mobo.view.tab;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.util.ResourceHelper;

/**
 * Content of the event tab of the game panel when events are off.
 */
public class EventTabLayer extends RelativeLayout {

	/**
	 * The type is not read; every tab built here shows the same centered empty text.
	 */
	public EventTabLayer(Context context, int type) {
		super(context);
		TextView text = new TextView(context);
		text.setText(ResourceHelper.getStringId("EventTabLayer_empty"));
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
