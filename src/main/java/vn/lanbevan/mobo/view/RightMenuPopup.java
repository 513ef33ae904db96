/*
 * Shows a menu panel in its own overlay window, which the constructor adds to the window manager.
 * show places that window to the right of the caller's layout params and plays an entry animation
 * after a 100 ms delay. hide plays an exit animation, while hideNow hides the panel at once. The
 * flags animatingIn, showRequested and hideRequested make repeated calls do nothing until the
 * running transition ends, and reset clears them. A tap on the event area refreshes the user's
 * level through ApiClient.fetchUserInfo before opening the language dialog.
 */
package vn.lanbevan.mobo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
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

import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.ModelAuthorizeFacebook;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.ResultListener;

public class RightMenuPopup extends View implements View.OnClickListener {

	/**
	 * Static and shared by all instances; onClick opens the language dialog only while this is
	 * null or not showing.
	 */
	private static Dialog dialog = null;
	private final Context mContext;
	private final ViewGroup menuView; // Menu UI in Frame
	private final ViewGroup frameView; // Frame window
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * True during both the entry and the exit animation, which blocks a new show and a new hide.
	 */
	public Boolean animatingIn = false;
	public Boolean shown = false;
	/**
	 * If true when the delayed reveal in show runs, the menu stays hidden.
	 */
	public Boolean suppressed = false;
	/**
	 * Set when show is accepted and cleared only by the end of hide's animation, hideNow or reset.
	 */
	private boolean showRequested = false;
	/**
	 * Set while hide's animation is pending and cleared when either animation ends or by reset.
	 */
	private boolean hideRequested = false;
	private ResultListener<String> resultListener = null;
	private RelativeLayout eventLayout;
	private RelativeLayout bodyLayout;
	private ImageView imageView;
	private boolean active = true;

	public RightMenuPopup(Context context, ResultListener<String> resultListener) {
		super(context);
		mContext = context;
		this.resultListener = resultListener;
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = (RelativeLayout) inflater.inflate(ResourceHelper.getLayoutId("me_menu"), null);
		menuView.setVisibility(View.GONE);
		// init view
		initView();
		// Runs after initView because it needs the eventLayout found there.
		bindEventClick();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		frameView = new FrameLayout(mContext);
		// The frame is attached to the window here and show only updates its layout params; the
		// menu stays GONE until a reveal.
		windowManager.addView(frameView, layoutParams); // add Frame container
														// to Window
		frameView.addView(menuView); // Add view to frame
		menuView.setVisibility(View.GONE);
	}

	private void bindEventClick() {
		eventLayout.setOnClickListener(this);
	}

	private float dpToPx(int dp) {
		Resources r = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	private void initView() {
		eventLayout = (RelativeLayout) menuView.findViewById(ResourceHelper.getIdId("popup_event"));
		imageView = (ImageView) menuView.findViewById(ResourceHelper.getIdId("imageView4"));
		bodyLayout = (RelativeLayout) menuView.findViewById(ResourceHelper.getIdId("layout_body"));
		// With events disabled the event area is GONE, so no tap on it reaches onClick.
		if (!ModelSettings.getInstance().isEventEnabled()) {
			eventLayout.setVisibility(View.GONE);
		}

	}

	public void show(final WindowManager.LayoutParams layoutParamsStart) {
		synchronized (this) {
			// Ignored while an animation runs or a show is pending, so rapid calls produce a
			// single reveal.
			if (animatingIn == false && showRequested == false) {
				showRequested = true;
				final Animation animationIn = AnimationUtils.loadAnimation(mContext,
						ResourceHelper.getAnimId("scale_in_right"));
				// Moves the menu 30 dp right of the given x with a floor of 30 dp. At density 2,
				// 30 dp is 60 px, so a start x of -20 gives 40, which is raised to 60.
				layoutParams.x = layoutParamsStart.x + (int) (dpToPx(30));
				// keep a minimum margin from the left edge of the screen
				if (layoutParams.x < (int) (dpToPx(30))) {
					layoutParams.x = (int) (dpToPx(30));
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

				// The Handler binds to the calling thread's looper, so show must run on a thread
				// that has one, normally the main thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Checked after the 100 ms delay. When skipDialogCheck is false, or
						// suppression was set during the delay, the menu stays hidden while
						// showRequested stays true.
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
	 * Clears every flag without touching the view, which only affects which show and hide calls
	 * are accepted next.
	 */
	public void reset() {
		animatingIn = false;
		shown = false;
		suppressed = false;
		showRequested = false;
		hideRequested = false;
	}

	/**
	 * No animation: INVISIBLE at once and GONE 100 ms later. hideRequested is left unchanged, so a
	 * pending hide still blocks hide until reset or the end of an entry animation.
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
			// Proceeds only when visible, with no hide pending and no animation running, so hiding
			// during the entry animation is ignored.
			if (menuView.getVisibility() == View.VISIBLE && hideRequested == false && animatingIn == false) {
				hideRequested = true;
				Animation anim = AnimationUtils.loadAnimation(mContext, ResourceHelper.getAnimId("scale_out_right"));
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						animatingIn = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// INVISIBLE first and GONE 100 ms later, then all flags are cleared so the
						// next show is accepted.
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

		GuiManager2.getInstance().onLanguageChanged();
		// The waiting dialog is shown before the request, and both callbacks end by hiding it.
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
				// The level read from the response's data object is written to both UserSession
				// and ModelLevel.
				final Message message = Message.fromJson(data, Message.class);
				ModelAuthorizeFacebook meAuthorizeFacebook = message.getDataObject(ModelAuthorizeFacebook.class);
				UserSession.getInstance().setLevel(meAuthorizeFacebook.getLevel());
				ModelLevel.getInstance().setLevel(meAuthorizeFacebook.getLevel());
				// Only an event-area tap goes further: the listener gets an empty string and the
				// language dialog opens with argument 2.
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
