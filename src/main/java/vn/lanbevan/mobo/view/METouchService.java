/*
 * Runs a draggable floating button as an overlay window, with a pop-up menu that opens beside it
 * toward the middle of the screen. onCreate measures the screen, builds the button and both menus,
 * sizes the window parameters and attaches the touch listener; commands in the "mebtn" extra of
 * onStartCommand then show or hide the button. Dragging moves the shared buttonParams, and on
 * release the button snaps to an edge; clickBlocked tells the click listener to swallow the click
 * that follows a real drag. Delayed Handler tasks reset and fade the icon and close the menu after
 * five idle seconds, reading the shared flags destroyed, menuShowing and the menus'
 * shown/animatingIn state.
 */
package vn.lanbevan.mobo.view;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

import vn.lanbevan.mobo.data.ModelAuthorizeFacebook;
import vn.lanbevan.mobo.data.ModelDomain;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.zenvenix.lib.Logger;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

@SuppressLint("NewApi")
public class METouchService extends Service {

	private LeftMenuPopup menuLeft;
	private RightMenuPopup menuRight;
	private MeButtonView buttonView;
	/**
	 * Set on every ACTION_UP to whether the button ended 20 px or more from where the press began;
	 * the next click is then ignored and clears it again.
	 */
	private Boolean clickBlocked = false;
	private long unusedTime = 0;

	private WindowManager windowManager;
	private WindowManager.LayoutParams buttonParams;
	private WindowManager.LayoutParams menuParams;

	public static int menuState = 3;
	private static ConfirmDialog menuPanel = null;
	/**
	 * Toggled by the click listener, cleared by the hide paths and the auto-hide check, and
	 * refreshed from the menus' shown flags during a drag.
	 */
	public Boolean menuShowing = false;

	Logger logger = new Logger(MEUtil.getSdkVersion());

	/**
	 * Display size in pixels, refreshed on create and on every touch release; edge snapping and
	 * the choice of menu side compare against these.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Set on any ACTION_MOVE and cleared on release when the finger moved less than 10 px on both
	 * axes, so a tap does not push a new layout.
	 */
	private boolean isDragging;
	/**
	 * Counts clicks that toggled the menu; resetButtonIcon's delayed task fades the button only
	 * below three and sets it back to zero once both menus are GONE.
	 */
	private int clickCount = 0;

	/**
	 * Drawable id last set on the icon; resetButtonIcon's delayed task compares it with the active
	 * drawable to decide whether to fade.
	 */
	private int iconRes = 0;
	/**
	 * True from hideMebtn or hideMebtnOnPause until the next showMebtn; while true, touches are
	 * ignored and clicks cannot open the menu.
	 */
	private Boolean destroyed = false;
	/**
	 * Cleared when a menu reports success through resultListener, which stops clicks from opening
	 * a menu until showMebtn sets it again.
	 */
	private Boolean canShowMenu = true;
	/**
	 * Time of the last accepted menu click, used to drop clicks within 400 ms and by
	 * scheduleAutoHide to measure five idle seconds.
	 */
	private long lastClickTime = 0;
	private int orientation = 0;
	/**
	 * Button size in pixels, 50 sp converted with the display metrics, e.g. 100 px at a scaled
	 * density of 2.0; used when snapping to the right and bottom edges.
	 */
	public static int width = 0;
	public static int height = 0;

	private final String xPositionKey = "mebuttonXPosition";
	private final String yPositionKey = "mebuttonYPosition";

	/**
	 * Euclidean distance, the square root of the summed squared differences; e.g. (0,0) to (12,16)
	 * gives 20, which exactly reaches the drag threshold used on release.
	 */
	private double distance(int center_x, int center_y, int x, int y) {
		return Math.pow((Math.pow((center_x - x), 2) + Math.pow(
				(center_y - y), 2)), 0.5);
	}

	/**
	 * The rectangle is not read; the menu is positioned from buttonParams by placeMenu.
	 */
	private void showMenuAt(Rect button) {
		placeMenu();
	}

	/**
	 * Returning false from onTouch lets each event go on to the click listener, so a tap still
	 * reaches onClick after this handler has run.
	 */
	private void setupTouchListener() {
		buttonView.rootView.setOnTouchListener(new View.OnTouchListener() {
			// Button window position and raw finger position at the press; a move sets the button
			// to the start position plus the finger's offset.
			int initialX, initialY;
			int pressX = 0, pressY = 0;
			float initialTouchX, initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!destroyed) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isDragging = false;
						initialX = buttonParams.x;
						initialY = buttonParams.y;
						pressX = buttonParams.x;
						pressY = buttonParams.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;

					case MotionEvent.ACTION_UP:
						clickBlocked = distance(pressX, pressY, buttonParams.x,
								buttonParams.y) >= 20;
						// Metrics are refreshed before snapping because a rotation may have
						// changed the screen size since the last touch.
						updateScreenMetrics();
						// Shows a badge on the right when the button is past the screen middle,
						// otherwise on the left.
						buttonView.updateBadges(buttonParams.x, screenWidth);

						// snap the button to the nearest screen edge
						if (buttonParams.y <= 100) {
							buttonParams.y = 0;
						} else if (buttonParams.y >= (screenHeight - 100
								- height)) {
							buttonParams.y = screenHeight - height;
						} else {
							// Only in the band away from the top and bottom does x pick a side,
							// e.g. with screenWidth 1080 an x of 600 is past 540 and becomes 1080
							// minus width.
							if (buttonParams.x <= (screenWidth / 2)) {
								buttonParams.x = 0;
							} else if (buttonParams.x > (screenWidth / 2)) {
								buttonParams.x = screenWidth - width;
							}
						}

						// In portrait x is forced to 0 or screenWidth even after a top or bottom
						// snap, so the button ends on a side edge.
						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							if (buttonParams.x > (screenWidth / 2)) {
								buttonParams.x = screenWidth;
							} else {
								buttonParams.x = 0;
							}
						}

						// A release within 10 px of the press on both axes counts as a tap, so the
						// snapped position is not pushed to the window.
						if (Math.abs(event.getRawX() - initialTouchX) < 10
								&& Math.abs(event.getRawY() - initialTouchY) < 10) {
							isDragging = false;
						}

						if (isDragging) {
							synchronized (this) {
								try {
									buttonView.showAt(buttonParams);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						isDragging = false;
						fadeButtonIfIdle();
						break;
					case MotionEvent.ACTION_MOVE:
						// Full opacity while moving, undoing any earlier fade.
						buttonView.icon.setAlpha(255);
						isDragging = true;
						menuShowing = menuLeft.shown || menuRight.shown;
						// The button moves only when no menu is shown or animating in; otherwise
						// the drag is ignored and the button stays put.
						if (!menuShowing
								&& (!menuLeft.animatingIn && !menuRight.animatingIn)) {
							menuLeft.setVisibility(View.GONE);
							menuRight.setVisibility(View.GONE);
							menuLeft.shown = false;
							menuRight.shown = false;
							// E.g. a press at x 980 followed by a finger move of -300 px puts the
							// button at 680.
							buttonParams.x = initialX
									+ (int) (event.getRawX() - initialTouchX);
							buttonParams.y = initialY
									+ (int) (event.getRawY() - initialTouchY);

							buttonView.showAt(buttonParams);
						}
						break;
					default:
						break;
					}
				}
				return false;
			}

		});
	}

	/**
	 * Also re-fetches windowManager; onCreate depends on this because initView hands windowManager
	 * to MeButtonView.
	 */
	private void updateScreenMetrics() {
		orientation = getResources().getConfiguration().orientation;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	private long currentTimeMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Every accepted click posts its own check five seconds later, and the check closes the menus
	 * only if no newer click has moved lastClickTime, so the difference is still at least 5000 ms.
	 */
	private void scheduleAutoHide() {
		Handler h = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				long diff = currentTimeMillis() - lastClickTime;
				if (diff >= 5000) {
					menuShowing = false;
					menuLeft.hide();menuRight.hide();
					resetButtonIcon();
				}
			}
		};
		h.postDelayed(r, 5000);
	}

	/**
	 * Must run after updateScreenMetrics, since it reads screenWidth and screenHeight; the button
	 * starts at the right edge and the menu at the left edge, both at half the screen height,
	 * until restorePosition overrides them.
	 */
	private void initLayoutParams() {
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50,
				getResources().getDisplayMetrics());
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				50, getResources().getDisplayMetrics());

		try {
			width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 50, getResources()
							.getDisplayMetrics());
			height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 50, getResources()
							.getDisplayMetrics());
		} catch (Exception e) {
			logger.d("METouchService",
					"--> ham chay loi cho nay checkTablet");
		}


		// FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and TOP|LEFT gravity
		// makes x and y offsets from the top-left corner.
		buttonParams = new WindowManager.LayoutParams(width, // size button
				height, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		buttonParams.gravity = Gravity.TOP | Gravity.LEFT;

		// menu
		menuParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		menuParams.gravity = Gravity.TOP | Gravity.LEFT;
		menuParams.x = 0;
		menuParams.y = screenHeight / 2;

		buttonParams.x = screenWidth - width;
		buttonParams.y = screenHeight / 2;
	}


	/**
	 * Restores the normal icon and clears isActive, then one second later fades the button only if
	 * both menus are GONE, fewer than three clicks happened, no menu is shown or animating in, and
	 * the icon was not set active again in the meantime.
	 */
	private void resetButtonIcon() {
		iconRes = ResourceHelper.getDrawableId("sdk_mobo_me_bt");
		buttonView.icon.setImageResource(iconRes);
		buttonView.isActive = false;
		// SHOW VIEW FADE
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (menuLeft.getVisibility() == View.GONE
						&& menuRight.getVisibility() == View.GONE) {
					if (clickCount < 3) {
						Boolean isLeftShown = menuLeft.shown;
						Boolean isRightShown = menuRight.shown;
						Boolean leftAnimationIn = menuLeft.animatingIn;
						Boolean rightAnimationIn = menuRight.animatingIn;
						if (!isLeftShown) {
							if (!isRightShown) {
								if (menuLeft.getVisibility() == View.GONE) {
									if (menuRight.getVisibility() == View.GONE) {
										if (!leftAnimationIn
												&& !rightAnimationIn) {
											int active = ResourceHelper
													.getDrawableId("sdk_mobo_bubblemobo_1_active");
											// A click during the wait sets iconRes to the active
											// drawable, and the open menu is then left alone.
											if (iconRes != active) {
												menuLeft.hideNow();
												menuRight.hideNow();
												buttonView
														.setTransparentBackground();
												fadeButtonIfIdle();
											}
										}
									}
								}
							}
						}
					}
					clickCount = 0;
				}
			}
		}, 1000);
	}

	/**
	 * Opens the menu on the side facing the screen's middle: left of centre uses the right menu at
	 * the button's x, otherwise the left menu is shifted left by 130 dp, e.g. 390 px at density
	 * 3.0, so a button at 980 puts it at 590. A menu not attached yet is added, otherwise its
	 * layout is updated.
	 */
	private void placeMenu() {
		if (buttonView.rootView.getVisibility() == View.VISIBLE) {
			menuLeft.suppressed = false;
			menuRight.suppressed = false;
		}
		menuParams.x = buttonParams.x;
		menuParams.y = buttonParams.y;
		if (menuParams.x < screenWidth / 2) {
			menuRight.shown = true;
			menuRight.setLayoutParams(menuParams);
			if (menuRight.getParent() == null) {
				windowManager.addView(menuRight, menuParams);
			} else {
				windowManager.updateViewLayout(menuRight, menuParams);
			}
			menuRight.show(menuParams);
		} else {
			menuLeft.shown = true;
			float menuWidth = dpToPx(130);
			menuParams.x = buttonParams.x - (int) menuWidth;
			menuLeft.setLayoutParams(menuParams);
			if (menuLeft.getParent() == null) {
				windowManager.addView(menuLeft, menuParams);
			} else {
				windowManager.updateViewLayout(menuLeft, menuParams);
			}
			menuLeft.show(menuParams);
		}

	}

	private void savePosition() {
		Preference.getInstance().save(xPositionKey,
				String.valueOf(buttonParams.x));
		Preference.getInstance().save(yPositionKey,
				String.valueOf(buttonParams.y));
	}

	/**
	 * Both values are parsed before any assignment, so if either fails the exception is swallowed
	 * and the positions from initLayoutParams stay unchanged.
	 */
	private void restorePosition() {
		int x;
		int y;
		try {
			x = Integer.parseInt(Preference.getInstance()
					.get(xPositionKey));
			y = Integer.parseInt(Preference.getInstance()
					.get(yPositionKey));
			buttonParams.x = x;
			buttonParams.y = y;
			menuParams.x = x;
			menuParams.y = y;
		} catch (Exception e) {
		}

	}

	/**
	 * Fades the icon only when neither menu is shown.
	 */
	private void fadeButtonIfIdle() {
		Boolean isLeftShown = menuLeft.shown;
		Boolean isRightShown = menuRight.shown;
		if (!isLeftShown) {
			if (!isRightShown) {
				buttonView.fadeIcon();
			}
		}
	}

	/**
	 * Multiplies by the display density, e.g. 130 dp at density 2.0 gives 260 px.
	 */
	private float dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return dp * (displayMetrics.density);
	}

	/**
	 * Only logs the "message" extra of each broadcast it receives.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String notifi = intent.getStringExtra("message");
			Log.i("METouchService", "message: " + notifi);
		}
	};

	/**
	 * The order matters: screen metrics and windowManager must be set before the views and layout
	 * params are built, and buttonView must exist before its touch listener is set; any exception
	 * is printed and leaves the service partly built.
	 */
	@Override
	public void onCreate() {
		super.onCreate(); 
		try {
			logger.setDomainURL(ModelDomain.getInstance().getUrlLogSdk());
			updateScreenMetrics();
			isDragging = false;
			initView();
			initLayoutParams();
			setupTouchListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the position so showMebtn can restore it, lets the menus animate out with hide(),
	 * detaches them, and removes the button window 350 ms later rather than at once.
	 */
	public void hideMebtnOnPause() {
		if (buttonView != null && buttonView.rootView != null) {
			savePosition();
			destroyed = true;
			menuLeft.suppressed = true;menuRight.suppressed=true;;
			menuShowing = false;
			menuLeft.hide();menuRight.hide();
			resetButtonIcon();
			// isActive=true stops the delayed fadeIcon from dimming the icon; set after
			// resetButtonIcon, which clears it.
			buttonView.isActive = true;
			if (menuLeft.getParent() != null) {
				((WindowManager) getApplicationContext().getSystemService(
						WINDOW_SERVICE)).removeView(menuLeft);
			}if (menuRight.getParent() != null) {
				((WindowManager) getApplicationContext().getSystemService(
						WINDOW_SERVICE)).removeView(menuRight);
			}
			buttonView.clearBadgeAnimations();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buttonView.hide();
				}
			}, 350);
		}
	}

	/**
	 * Same sequence as hideMebtnOnPause, but the menus vanish with hideNow and the button window
	 * is removed immediately.
	 */
	public void hideMebtn() {
		if (buttonView != null && buttonView.rootView != null) {
			savePosition();
			destroyed = true;
			menuLeft.suppressed = true;menuRight.suppressed=true;;
			menuShowing = false;
			menuLeft.hideNow();menuRight.hideNow();
			resetButtonIcon();
			buttonView.isActive = true;
			if (menuLeft.getParent() != null) {
				((WindowManager) getApplicationContext().getSystemService(
						WINDOW_SERVICE)).removeView(menuLeft);
			}if (menuRight.getParent() != null) {
				((WindowManager) getApplicationContext().getSystemService(
						WINDOW_SERVICE)).removeView(menuRight);
			}
			buttonView.clearBadgeAnimations();
			buttonView.hide();
		}

	}

	/**
	 * Both menus report to resultListener. When events are disabled in settings, a click fetches
	 * user info and, on success, stores the level and shows the language dialog instead of opening
	 * the menu.
	 */
	private void initView() {
		menuLeft = new LeftMenuPopup(getApplicationContext(), resultListener);
		menuRight = new RightMenuPopup(getApplicationContext(), resultListener);
		buttonView = new MeButtonView(getApplicationContext(), windowManager);
		buttonView.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (this) {
					// A click right after a drag is consumed here and resets clickBlocked, so the
					// following tap works normally.
					if (!clickBlocked) {
						if (!ModelSettings.getInstance().isEventEnabled()) {
							ApiClient.getInstance().fetchUserInfo(
									UserSession.getInstance().getAccessToken(),
									new ResultListener<String>() {

										@Override
										public void onSuccess(String responseMsg) {
											// The response is parsed into a Message and its data
											// into ModelAuthorizeFacebook; a null model or a
											// failure changes nothing.
											Message message = Message
													.fromJson(responseMsg,
															Message.class);
											ModelAuthorizeFacebook model = message
													.getDataObject(ModelAuthorizeFacebook.class);
											if (model != null) {
												UserSession.getInstance().setLevel(model.getLevel());
												ModelLevel.getInstance().setLevel(model.getLevel());
												GuiManager2.getInstance().showLanguageDialog(3);
											}
										}

										@Override
										public void onFail(String errorMsg) {
										}

									});

						} else {
							if (!GuiManager2.meButtonEnabled)
								return;
							// Debounce: two taps 300 ms apart count once, since the second gives a
							// diff under 400.
							long diff = currentTimeMillis() - lastClickTime;
							if (diff > 400) {
								// Updated before scheduling so the posted check measures five
								// seconds from this click.
								lastClickTime = currentTimeMillis();
								scheduleAutoHide();
								if (canShowMenu) {
									if (!menuLeft.animatingIn) {
										if (!menuRight.animatingIn) {
											if (!destroyed) {
												if (buttonView.rootView
														.getVisibility() == View.VISIBLE) {
													clickCount++;
													if (menuShowing) {
														menuShowing = false;
														menuLeft.hide();
														menuRight.hide();
														resetButtonIcon();
													} else {
														// Opening marks the icon active at full opacity and
														// sets isActive, so a pending fade from fadeIcon
														// leaves it bright.
														buttonView
																.showAt(buttonParams);
														iconRes = ResourceHelper
																.getDrawableId("sdk_mobo_bubblemobo_1_active");
														buttonView.icon
																.setImageResource(iconRes);
														buttonView.icon
																.setAlpha(255);
														buttonView
																.setActiveBackground();
														buttonView.isActive = true;
														Rect b = new Rect(
																menuParams.x,
																menuParams.y,
																width, height);
														showMenuAt(b);
														menuShowing = true;
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						clickBlocked = false;
					}
				}
			}
		});
	}

	/**
	 * Does nothing unless settings enable the button and GuiManager2 allows dialogs; otherwise it
	 * restores the saved position, attaches both menus if needed, hides and resets them, and shows
	 * the button, logging any exception.
	 */
	public void showMebtn() {
		if (!ModelSettings.getInstance().isMeButtonEnabled())
			return;
		if (!GuiManager2.getInstance().isDialogAllowed())
			return;
		restorePosition();
		try {
			// Clearing destroyed re-enables touch handling and menu clicks.
			destroyed = false; 
			if (menuRight != null) {
				if (menuRight.getParent() == null) { 
					windowManager.addView(menuRight, menuParams);
				} 
			} 
			if (menuLeft != null) {
				if (menuLeft.getParent() == null) { 
					windowManager.addView(menuLeft, menuParams);
				} 
			}   
			menuRight.setVisibility(View.GONE);
			menuLeft.setVisibility(View.GONE);
			menuLeft.reset();menuRight.reset();
			menuShowing = false;
			resetButtonIcon();
			buttonView.show(buttonParams); 
			// The menus stay suppressed after show; placeMenu clears the flag when it opens a menu
			// while the button is visible.
			menuLeft.suppressed = true;menuRight.suppressed=true;;
			canShowMenu = true;
			Log.i("METouchService", "showMeBtn finish");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("METouchService", "here1: " + e.getMessage());
		}
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Removes all three windows; removing a view that is not attached throws, and the catch then
	 * skips the removals after it.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {}

		try {
			if (buttonView != null) {
				if (buttonView.rootView != null) {
					((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE))
					.removeView(buttonView.rootView);
					((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE))
					.removeView(menuLeft);
					((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE))
					.removeView(menuRight);
				}
			}
		} catch (Exception ex) {
		} 

	}

	/**
	 * Dispatches on the "mebtn" extra and ignores other values; START_STICKY lets the system
	 * restart the service with a null intent, which the null check covers.
	 */
	@SuppressWarnings("unused")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null) {
				if (intent.getExtras() != null) {
					if (intent.getExtras().getString("mebtn") != null) {
						String command = intent.getExtras().getString("mebtn");
						Log.i("METouchService", "myString: " + command);
						if ("showMebtn".equals(command)) {
							synchronized (this) { 
								showMebtn();
							} 
						} else if ("hideMebtn".equals(command)) { 
							hideMebtn();
						}else if("hideMeMenu".equals(command)){ 
							if(menuLeft!=null)
								menuLeft.hide();
							if(menuRight!=null)
								menuRight.hide();   
						}else if("hideMebtnonPause".equals(command)){
							hideMebtnOnPause();
						}  
					} 
				} 
			} 

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return START_STICKY;
	}

		
	/**
	 * Shared by both menus; any success report sets canShowMenu to false until the next showMebtn.
	 */
	ResultListener<String> resultListener = new ResultListener<String>() {

		@Override
		public void onSuccess(String s) {
			canShowMenu = false;
		}

		@Override
		public void onFail(String s) {
		}
	};

}
