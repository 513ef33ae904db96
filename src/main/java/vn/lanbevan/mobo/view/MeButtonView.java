/*
 * Wraps the inflated "me_button" layout in a FrameLayout that is added as an overlay window, and
 * controls the icon, the background and two unread-count badges. The window manager sits in a
 * static field set by each constructor call, so all instances use the most recently supplied one.
 * show and showAt place rootView at given coordinates and set GuiManager2.skipDialogCheck; hide
 * clears that flag and detaches rootView. Showing and hiding act on rootView, not on this View
 * itself.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;

public class MeButtonView extends View {

	private final ViewGroup contentView;
	private final Context mContext;
	private Animation vibrateAnimation;
	/**
	 * Off by default, so badges do not animate until setVibrateAnimaiton(true) is called.
	 */
	private Boolean vibrateEnabled = false;

	public final ViewGroup rootView;
	private RelativeLayout background;
	public ImageView icon;
	private RelativeLayout notifyLeft;
	private RelativeLayout notifyRight;
	private TextView countLeft;
	private TextView countRight;
	/**
	 * Read by fadeIcon's delayed task; while true the icon keeps full opacity.
	 */
	public Boolean isActive = false;
	/**
	 * Owned window params for rootView; only x and y are copied from the caller's params.
	 */
	private WindowManager.LayoutParams layoutParams;
	private static WindowManager windowManager;
	public static String notifyMessageTag = "SDKMoboNotifyMessage";

	/**
	 * The layout's root must be a RelativeLayout for the cast, and initView must run before
	 * rootView wraps contentView.
	 */
	public MeButtonView(Context context,
			WindowManager a_windowManager) {
		super(context);
		windowManager = a_windowManager;
		mContext = context;
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (RelativeLayout) inflater.inflate(
				 ResourceHelper.getLayoutId("me_button"), null);
		initView();

		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rootView = new FrameLayout(mContext);
		rootView.addView(contentView);

		vibrateAnimation = AnimationUtils.loadAnimation(mContext,
				ResourceHelper.getAnimId("sdk_mobo_image_vibrate_animation"));
		vibrateAnimation.setFillEnabled(true);
	}

	private void hideBadges() {
		clearBadgeAnimations();
		notifyLeft.setVisibility(View.GONE);
		notifyRight.setVisibility(View.GONE);
	}

	private void initView() {
		icon = (ImageView) contentView.findViewById(ResourceHelper
				.getIdId("my_popup_me_button"));
		background = (RelativeLayout) contentView.findViewById(ResourceHelper
				.getIdId("back_ground"));
		notifyLeft = (RelativeLayout) contentView.findViewById(ResourceHelper
				.getIdId("sdk_mobo_tab_chat_rl_messages_notification"));
		notifyRight = (RelativeLayout) contentView.findViewById(ResourceHelper
				.getIdId("sdk_mobo_tab_chat_rl_messages_notification_r"));
		countLeft = (TextView) contentView.findViewById(ResourceHelper
				.getIdId("sdk_mobo_tab_chat_tv_notify_messages"));
		countRight = (TextView) contentView.findViewById(ResourceHelper
				.getIdId("sdk_mobo_tab_chat_tv_notify_messages_r"));

		countLeft.setText("0");
		countRight.setText("0");

		hideBadges();
	}

	/**
	 * Starts by hiding both badges. When either count reads "0", nothing is shown; only when both
	 * differ from "0" does one badge appear, on the right when x is past the middle (e.g. 700 on a
	 * 1080-wide screen), otherwise on the left.
	 */
	public void updateBadges(int x, int screenWidth) {
		hideBadges();
		String s1 = "0";
		if (countLeft != null && countRight != null) {
			if (s1.equals(countLeft.getText())
					|| s1.equals(countRight.getText())) {
				if (s1.equals(countLeft.getText())) {
					notifyLeft.setVisibility(View.GONE);
				}
				if (s1.equals(countRight.getText())) {
					notifyRight.setVisibility(View.GONE);
				}
			} else {
				if (x > screenWidth / 2) {
					notifyRight.setVisibility(View.VISIBLE);
					if (vibrateEnabled) {
						animateBadges(false, true);
					}
				} else {
					notifyLeft.setVisibility(View.VISIBLE);
					if (vibrateEnabled) {
						animateBadges(true, false);
					}
				}
			}
		}
	}

	/**
	 * Adds rootView only if it is not attached; an attached view keeps its old position here, and
	 * showAt is the call that moves it.
	 */
	public void show(WindowManager.LayoutParams buttonParams) {
		GuiManager2.skipDialogCheck = true;
		layoutParams.x = buttonParams.x;
		layoutParams.y = buttonParams.y;
		if (rootView != null) {
			if (rootView.getParent() == null) {
				windowManager.addView(rootView, layoutParams);
			}
		}
		rootView.setVisibility(View.VISIBLE);
	}

	public void animateBadges(Boolean left, Boolean right) {
		if (vibrateEnabled) {
			if (right) {
				notifyRight.startAnimation(vibrateAnimation);
			}
			if (left) {
				notifyLeft.startAnimation(vibrateAnimation);
			}
		}
	}

	/**
	 * addView throws when rootView is already attached, the exception is swallowed, and
	 * updateViewLayout then moves the view; visibility is restored 50 ms later on the handler.
	 */
	public void showAt(WindowManager.LayoutParams buttonParams) {
		GuiManager2.skipDialogCheck = true;
		Handler handler = new Handler();
		layoutParams.x = buttonParams.x;
		layoutParams.y = buttonParams.y;
		try {
			windowManager.addView(rootView, layoutParams);
		} catch (Exception e) {

		}
		windowManager.updateViewLayout(rootView, layoutParams);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rootView.setVisibility(View.VISIBLE);
			}
		}, 50);
	}

	public void setTransparentBackground() {
		background.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
	}

	public void setActiveBackground() {
		background.setBackgroundResource(ResourceHelper
				.getDrawableId("circle_background"));
	}

	public void clearBadgeAnimations() {
		notifyLeft.clearAnimation();
		notifyRight.clearAnimation();
	}

	/**
	 * Detaches rootView without changing its visibility; calling it when not attached does nothing
	 * beyond clearing skipDialogCheck.
	 */
	public void hide() {
		GuiManager2.skipDialogCheck = false;
		if (windowManager != null && rootView != null) {
			if (rootView.getParent() != null) {
				windowManager.removeView(rootView);
			}
		}
	}

	/**
	 * Sets full opacity at once and 170 of 255 a second later, unless isActive became true in
	 * between.
	 */
	public void fadeIcon() {
		icon.setAlpha(255);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isActive) {
					icon.setAlpha(170);
				}
			}
		}, 1000);
	}

	public void setVibrateAnimaiton(Boolean enabled) {
		vibrateEnabled = enabled;
	}
}
