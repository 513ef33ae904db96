/*
 * Hosts the log overlay in a system window and feeds it messages. onCreate reads the screen size,
 * builds a LogWindow, sizes and places its window parameters, attaches a drag handler and
 * registers a receiver for ShowLogController's action, whose messages are appended to the overlay.
 * onStartCommand adds the overlay to the WindowManager when the command is "show". Dragging moves
 * the overlay and snaps it to an edge on release, and onDestroy unregisters the receiver and
 * removes the overlay.
 */
package vn.lanbevan.mobo.showlogwindown;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;

@SuppressLint("NewApi")
public class ShowLogService extends Service {
	private LogWindow logView;
	/**
	 * Overlay size in pixels, set by initLayoutParams and used by the snapping on release; both
	 * stay 0 when the fallback parameters are used.
	 */
	public static int width = 0;
	public static int height = 0;
	private int screenHeight;
	private int screenWidth;
	private LayoutParams layoutParams;
	private WindowManager windowManager;
	/**
	 * Set to true once a move event arrives in the current gesture; a release pushes the snapped
	 * layout only while it is still true.
	 */
	private boolean dragging;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.getInstance().info("ShowLogSerVice", "on create log service");
		// After a sticky restart no SDK activity has given the resource lookups their context yet.
		ResourceHelper.setContext(getApplicationContext());
		// This also sets windowManager, which addViewToWindow and onDestroy depend on.
		updateScreenSize();
		dragging = false;
		initView();
		// This must precede setupDragListener and any addViewToWindow call, since both read
		// layoutParams.
		initLayoutParams();
		setupDragListener();

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ShowLogController.getInstance().actionShowLog);
			// On Android 13 and later the receiver is registered as not exported, so only
			// broadcasts aimed at this package, as ShowLogController sends them, reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}

		} catch (Exception e) {
			Logger2.getInstance().error("ShowLogSerVice", "onCreate Error: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			Logger2.getInstance().error("ShowLogSerVice",	"onDestroy Error: " + e.getMessage());
		}

		try {
			// Removal throws if the overlay was never added, for example when no "show" command
			// arrived; the exception is only logged.
			if (logView != null && logView.container != null) {
				windowManager.removeView(logView.container);
			}
		} catch (Exception e) {
			Logger2.getInstance().error("ShowLogSerVice",	"onDestroy Error: " + e.getMessage());
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logger2.getInstance().info("ShowLogSerVice", "start comment show log service ");

		try {

			if (intent != null) {

				if (intent.getExtras() != null && intent.getExtras().getString("logWindown") != null) {
					String command = intent.getExtras().getString("logWindown");
					Logger2.getInstance().info("ShowLogSerVice", "command : " + command );
					if ("show".equals(command)) {
						addViewToWindow();
					}
				}

			}

		} catch (Exception e) {
			Logger2.getInstance().info("ShowLogSerVice", "can't start show log service ");

		}

		// START_STICKY has the system recreate the service with a null intent, so the overlay is
		// not re-added until a new "show" command arrives.
		return START_STICKY;

	}

	private void setupDragListener() {

		logView.container.setOnTouchListener(new View.OnTouchListener() {
			int layoutX = 0;
			int layoutY = 0;
			int downLayoutX;
			int downLayoutY;
			float downRawX;
			float downRawY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// The screen size is re-read before snapping, and only the first matching
					// branch below applies. On 1080x1920 with an 872x436 overlay: y ≤ 100 snaps to
					// the top, y ≥ 1384 goes to 1484, otherwise x ≤ 540 goes to 0 and any larger x
					// goes to 208.
					updateScreenSize();

					// snap to screen bounds
					if (layoutParams.y <= 100) {
						layoutParams.y = 0;
					} else if (layoutParams.y >= (screenHeight - 100 - height)) {
						layoutParams.y = screenHeight - height;
					} else if (layoutParams.x <= screenWidth / 2) {
						layoutParams.x = 0;
					} else if (layoutParams.x > screenWidth / 2) {
						layoutParams.x = screenWidth - width;
					}

					// A release within 10 px of the press on both axes counts as a tap, so no
					// layout update is pushed.
					if (Math.abs(event.getRawX() - downRawX) < 10
							&& Math.abs(event.getRawY() - downRawY) < 10) {
						dragging = false;
					}

					if (dragging) {
						synchronized(this) {
							windowManager.updateViewLayout(logView.container, layoutParams);
						}
					}
					dragging = false;
					break;

				case MotionEvent.ACTION_MOVE:

					logView.setAlpha(255);

					dragging = true;
					// The new position is the layout position at press time plus the finger's raw
					// travel; pressing at x 54 and moving 200 px right gives x 254.
					layoutParams.x = downLayoutX
							+ (int) (event.getRawX() - downRawX);
					layoutParams.y = downLayoutY
							+ (int) (event.getRawY() - downRawY);
					// This pushes the new position; once the view is attached, the add inside
					// fails and only the layout update takes effect.
					addViewToWindow();

					break;

				case MotionEvent.ACTION_DOWN:
					dragging = false;

					downLayoutX = layoutParams.x;
					downLayoutY = layoutParams.y;

					layoutX = layoutParams.x;
					layoutY = layoutParams.y;

					downRawX = event.getRawX();
					downRawY = event.getRawY();

				}
				// Returning false leaves the event unconsumed by this listener.
				return false;
			}
		});

	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			String message = intent.getStringExtra("message");

			if (ShowLogController.getInstance().actionShowLog.equals(action)) {
				
				Logger2.getInstance().info("ShowLogSerVice", message );
				if (logView != null) {
					logView.appendMessage(message);						
				}

			}
		};
	};

	private void initLayoutParams() {
		try {
			
			DisplayMetrics metrics = new DisplayMetrics();
			MoboSDK.getInstance().getActivity().getWindowManager()
					.getDefaultDisplay().getMetrics(metrics);
			// Worked example: a 1080x1920 screen gives sizeW 972 and sizeH 1728, so overlayWidth = 972 -
			// 100 = 872, the overlay is 872x436 and it starts at (54, 96).
			int sizeW = (int) (metrics.widthPixels * (0.9));

			int sizeH = (int) (metrics.heightPixels * (0.9));
			int startX = metrics.widthPixels / 2 - sizeW / 2;
			int startY = metrics.heightPixels / 2 - sizeH / 2;
			
			int deviation = 100;
			int overlayWidth;

			// The shorter of the two 90% dimensions, less 100 px, sets the width, and the height
			// is half of it, so the overlay is 2:1.
			if (sizeW < sizeH) {
				overlayWidth = sizeW - deviation;
			} else {
				overlayWidth = sizeH - deviation;
			}
			// COMPLEX_UNIT_PX returns the value unchanged, so width and height are plain pixel
			// counts.
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, overlayWidth, getResources().getDisplayMetrics());
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, overlayWidth / 2, getResources().getDisplayMetrics());
			
			layoutParams = new LayoutParams(width, height,
					LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			// Top-left gravity makes x and y offsets from the screen's top-left corner, which the
			// drag and snap arithmetic assumes.
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

			layoutParams.x = startX;
			layoutParams.y = startY;
			
		} catch (Exception e) {
			// No SDK activity (e.g. a sticky restart): the overlay fills the screen from the top left.
			layoutParams = new LayoutParams(LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = 0;
			layoutParams.y = 0;
		}
	}

	private void updateScreenSize() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	private void initView() {
		// LogWindow's layout lookup needs the ResourceHelper context that onCreate sets before
		// this call.
		logView = new LogWindow(getApplicationContext());
	}

	public void addViewToWindow() {
		// adding fails once the view is already attached; the layout is updated either way
		try {
			windowManager.addView(logView.container, layoutParams);
			Logger2.getInstance().info("ShowLogSerVice", "added view to windowns manager ");
		} catch (Exception e) {
			Logger2.getInstance().info("ShowLogSerVice", "fail to add view ");
		}
		// This runs even when the add failed, so calling it on an already attached overlay just
		// moves it to layoutParams.
		windowManager.updateViewLayout(logView.container, layoutParams);
	}
}
