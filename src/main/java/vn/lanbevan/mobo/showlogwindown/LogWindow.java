/*
 * Builds the log overlay's views and wires its two buttons. The constructor inflates a layout
 * resource into a FrameLayout exposed as container, finds the clear and close buttons and the
 * message list, then registers this object as their click listener. appendMessage adds the lines
 * that ShowLogService receives by broadcast, clear empties the list, and close asks
 * ShowLogController to stop the service.
 */
package vn.lanbevan.mobo.showlogwindown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;

public class LogWindow extends View implements View.OnClickListener {

	private final ViewGroup inflatedRoot;
	/**
	 * This is the FrameLayout the service adds to the WindowManager; the LogWindow view itself is
	 * never placed inside it.
	 */
	public final ViewGroup container;
	private Button clearButton;
	private Button closeButton;
	private LinearLayout contentLayout;

	public LogWindow(Context context) {
		super(context);

		inflatedRoot = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceHelper.getLayoutId("sdk_mobo_show_log_windown"), null);
		container = new FrameLayout(context);
		container.addView(inflatedRoot);
		// initView has to run first, because bindClickListeners dereferences the buttons that it
		// looks up.
		initView();
		bindClickListeners();
	}

	private void bindClickListeners() {

		clearButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

	}

	private void initView() {
		clearButton = (Button) inflatedRoot.findViewById(ResourceHelper.getIdId("btn_show_log_clear"));
		closeButton = (Button) inflatedRoot.findViewById(ResourceHelper.getIdId("btn_show_log_close"));		
		contentLayout = (LinearLayout)  inflatedRoot.findViewById(ResourceHelper.getIdId("layout_content_message"));
	}

	public void appendMessage(String message) {
		
		
		TextView textView = new TextView(MoboSDK.getInstance().getActivity());
		textView.setText("***  " + message);
		
		
		// Inserting at index 0 prepends, so the newest message is shown at the top of the list.
		contentLayout.addView(textView, 0);
	}

	@Override
	public void onClick(View v) {

		if (v == clearButton) {
			contentLayout.removeAllViews();
		} else if (v == closeButton) {
			// Stopping the service leads to its onDestroy, which removes container from the
			// window.
			ShowLogController.getInstance().stopLogService();
		}
	}

}
