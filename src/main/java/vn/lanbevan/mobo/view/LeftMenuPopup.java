/*
 * Shows a menu panel in its own overlay window, which the constructor adds to the window manager.
 * show moves that window relative to the caller's layout params and plays an entry animation after
 * a 100 ms delay. hide plays an exit animation, while hideNow hides the panel at once. The flags
 * animatingIn, showRequested and hideRequested make repeated show or hide calls do nothing until
 * the running transition ends, and reset clears every flag. A tap on the event area refreshes the
 * user's level through ApiClient.fetchUserInfo before opening the language dialog.
 */
package vn.lanbevan.mobo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import vn.lanbevan.mobo.data.ModelDomain;
import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.ModelAuthorizeFacebook;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.Logger;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.ResultListener;

public class LeftMenuPopup extends View implements View.OnClickListener {

	private final Context mContext;
	private final ViewGroup menuView; // Menu UI in Frame
	private final ViewGroup frameView; // Frame window
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Static and shared by all instances; onClick opens the language dialog only while this is
	 * null or not showing.
	 */
	private static Dialog dialog = null;
	/**
	 * True while either the entry or the exit animation runs, which blocks both a new show and a
	 * new hide.
	 */
	public Boolean animatingIn = false;
	public Boolean shown = false;
	/**
	 * If true when the delayed reveal in show runs, the menu stays hidden; reset sets it back to
	 * false.
	 */
	public Boolean suppressed = false;
	/**
	 * Set when show is accepted and cleared only by the end of hide's animation, hideNow or reset,
	 * so a second show before then does nothing.
	 */
	private boolean showRequested = false;
	/**
	 * Set when hide starts its exit animation and cleared when either animation ends or by reset,
	 * so hide animations never stack.
	 */
	private boolean hideRequested = false;
	Logger logger = new Logger(MEUtil.getSdkVersion());
	private ResultListener<String> resultListener = null;
	private RelativeLayout eventLayout;
	private RelativeLayout bodyLayout;
	private ImageView imageView;

	public LeftMenuPopup(Context context,  ResultListener<String> resultListener) {
		super(context);
		// Points the logger at the SDK log URL from ModelDomain before the window is built.
		logger.setDomainURL(ModelDomain.getInstance().getUrlLogSdk());
		mContext = context;
		this.resultListener = resultListener;
		// TYPE_SYSTEM_ALERT puts the window above application windows, and FLAG_NOT_FOCUSABLE
		// leaves key input with the window below.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = (RelativeLayout) inflater
				.inflate(ResourceHelper.getLayoutId("me_menu_left"), null);
		menuView.setVisibility(View.GONE);
		// init view
		initView();
		// Runs after initView, which finds the eventLayout that the listener is attached to.
		bindEventClick();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		frameView = new FrameLayout(mContext);
		// The frame is attached to the window here and show only updates its layout params; the
		// menu stays GONE inside it until a reveal.
		windowManager.addView(frameView, layoutParams); // add Frame container
		// to Window
		frameView.addView(menuView); // Add view to frame
		menuView.setVisibility(View.GONE);
	}

	private void bindEventClick() {
		eventLayout.setOnClickListener(this);
	}

	private float dpToPx(int dp) {
		// Uses the current display density, so at density 3, 110 dp becomes 330 px.
		Resources r = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}


	private void initView() {
		eventLayout = (RelativeLayout) menuView
				.findViewById(ResourceHelper.getIdId("popup_event_left"));
		imageView=(ImageView) menuView.findViewById(ResourceHelper.getIdId("imageView4"));
		bodyLayout = (RelativeLayout) menuView.findViewById(ResourceHelper
				.getIdId("layout_body"));
		// With events disabled the event area is GONE, so no tap on it can reach onClick.
		if(!ModelSettings.getInstance().isEventEnabled()){
			eventLayout.setVisibility(View.GONE);
		}
	}

	public void  show(final WindowManager.LayoutParams layoutParamsStart) {
		synchronized (this) {
			// Ignored while an animation runs or a show is already pending, so rapid calls produce
			// a single reveal.
			if (animatingIn == false && showRequested == false) {
				showRequested = true;
				final Animation animationIn = AnimationUtils.loadAnimation(mContext,
						ResourceHelper.getAnimId("scale_in_left"));
				WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				// Moves the menu 110 dp left of the given x, then caps x at screen width minus 300
				// dp. On a 1080 px wide screen at density 3 with a start x of 600, x becomes 270.
				// That is above 1080 - 900 = 180, so x is set to 180.
				layoutParams.x = layoutParamsStart.x - (int) (dpToPx(110));
				// keep the menu from running past the right edge of the screen
				if (layoutParams.x > (width - (int)(dpToPx(300)))){
					layoutParams.x =(width - (int)(dpToPx(300)));
				}
				layoutParams.y = layoutParamsStart.y;
				windowManager.updateViewLayout(frameView, layoutParams);
				imageView.setVisibility(View.VISIBLE);
				bodyLayout.setVisibility(View.VISIBLE);
				animationIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						animatingIn = false;
						shown = true;
						hideRequested = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {
						animatingIn = true;
					}
				});
				// The Handler binds to the calling thread's looper, so show must be called from a
				// thread that has one, normally the main thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The check runs after the 100 ms delay, so suppression set during that
						// delay still cancels the reveal. When GuiManager2.skipDialogCheck is
						// false the menu also stays hidden, yet showRequested stays true.
						if (suppressed != true && GuiManager2.skipDialogCheck) {
							menuView.setVisibility(View.VISIBLE);
							menuView.startAnimation(animationIn);
						}
					}
				}, 100);
			}
		}
	}

	/**
	 * Clears every state flag without touching the view, so it only changes which show and hide
	 * calls are accepted next.
	 */
	public void reset() {
		animatingIn = false;
		shown = false;
		suppressed = false;
		showRequested = false;
		hideRequested = false;
	}

	/**
	 * Hides without animation by going INVISIBLE at once and GONE 100 ms later. hideRequested is
	 * left as it was, so a pending hide keeps blocking hide until reset or the end of an entry
	 * animation.
	 */
	public void hideNow() {
		animatingIn = false;
		shown = false;
		menuView.setVisibility(View.INVISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuView.setVisibility(View.GONE);
			}
		}, 100);
		showRequested = false;
	}

	public void hide() {
		synchronized (this) {
			// Proceeds only when the menu is visible, no hide is pending and no animation runs, so
			// a hide during the entry animation is ignored.
			if (menuView.getVisibility() == View.VISIBLE && hideRequested == false && animatingIn == false) {
				hideRequested = true;
				Animation anim = AnimationUtils.loadAnimation(mContext, ResourceHelper.getAnimId("scale_out_left"));
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						animatingIn = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Made INVISIBLE first and GONE 100 ms later, and all flags are cleared so
						// the next show is accepted.
						menuView.setVisibility(View.INVISIBLE);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								menuView.setVisibility(View.GONE);
							}
						}, 100);
						animatingIn = false;
						shown = false;
						showRequested = false;
						hideRequested = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				menuView.startAnimation(anim);
			}
		}
	}

	@Override
	public void onClick(final View view) {

		// The language change and the waiting dialog happen before the request, and both callbacks
		// end by hiding that dialog.
		GuiManager2.getInstance().onLanguageChanged();
		MEUtil.showWaitingDialog();

		// refresh the user's level before acting on the click
		UserSession userSession = UserSession.getInstance();
		ApiClient.getInstance().fetchUserInfo(userSession.getAccessToken(), new ResultListener<String>() {

			@Override
			public void onFail(final String data) {
				MEUtil.hideWatingDialog();
			}

			@Override
			public void onSuccess(final String data) {
				// The response becomes a Message whose data object carries the level, and that
				// level is written to both UserSession and ModelLevel so the two stay in step.
				final Message message=Message.fromJson(data, Message.class);
				ModelAuthorizeFacebook meAuthorizeFacebook = message.getDataObject(ModelAuthorizeFacebook.class);
				UserSession.getInstance().setLevel(meAuthorizeFacebook.getLevel());
				ModelLevel.getInstance().setLevel(meAuthorizeFacebook.getLevel());
				// Only a tap on the event area goes further: the listener gets an empty string and
				// the language dialog is opened with argument 2.
				if (view == eventLayout) {
					if (dialog == null || !dialog.isShowing()) {
						resultListener.onSuccess("");
						GuiManager2.getInstance().showLanguageDialog(2);
					}
				}
				MEUtil.hideWatingDialog();
			}

		});
	}
}
