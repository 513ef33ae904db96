/*
 * Shows a welcome banner after login, then starts follow-up work once its closing animation ends.
 * The constructor sets isWelcomeShowing, notifies the SDK, and calls setupLayout to size the
 * banner, fill its texts and run the login callback with a device check. After 3 seconds it starts
 * the MenuBackgroundView animation and hides the texts. The animation's redraw callback runs
 * closeAnimation, which hides the dialog, reports the install channel and AppsFlyer id, re-applies
 * the language and may open an ImagePickerView. State is shared through static MEUtil flags,
 * LayerBase.showLayerFlag and the Preference store.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelDependency;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.ModelRequestInfo;
import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MenuBackgroundView;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.DIExt;
import vn.zenvenix.lib.MD;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

public class WelcomeMessageLayer extends LayerBase{

	private TextView welcomeText,usernameText,myText;
    private MenuBackgroundView animationView;
    /**
     * Set true at the very start of the constructor and not cleared anywhere in this class.
     */
    public static Boolean isWelcomeShowing = false;
	
    public WelcomeMessageLayer(Context context) {
		super(context);
		WelcomeMessageLayer.isWelcomeShowing = true;
		// The animation view is added before the inflated layout, so it sits beneath the banner
		// content in drawing order.
		animationView = new MenuBackgroundView(context);
		addView(animationView);
		LayoutInflater inflate = LayoutInflater.from(context);
        parentView = inflate.inflate(ResourceHelper.getLayoutId("sdk_mobo_layer_welcome_message"), null);
   		
        addView(parentView);
    	// Failures from the SDK notification are only printed, so they cannot stop the banner from
    	// being built.
    	try {
			MoboSDK.getInstance().onSdkNotify(
					"LoginSDK",
					-3,
					"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized(this){
			setupLayout();
			LayerBase.showLayerFlag = false;
			// A Handler built with no looper binds to the calling thread's looper, so the
			// constructor must run on a thread that has one. After 3000 ms the animation starts
			// and the three texts are hidden.
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
                     animationView.startAnimation(1,new MenuBackgroundView.RedrawListener() {

                            @Override
                            public void onRedraw() {
                                 closeAnimation();
                            }
                     });
                     welcomeText.setVisibility(View.INVISIBLE);
                     myText.setVisibility(View.INVISIBLE);
                     usernameText.setVisibility(View.INVISIBLE);
			    }
			}, 3000);
			
			// Makes the layer container transparent behind the banner.
			GuiManager2.getInstance().getGuiLayer().getLayerContainer().setBackgroundColor(Color.TRANSPARENT);
			
			if (GuiManager2.getInstance().getGuiLayer() != null) {
				GuiManager2.getInstance().getGuiLayer().refresh();
			}
		}
	}

    /**
     * Runs once the animation redraws. When MEUtil.remindEnabled is set, the level is below 2 and
     * the ME button is enabled, it opens an ImagePickerView whose mode comes from the two flags.
     * Example: flagL and flagM both false give mode 1; flagL true gives 0; only flagM true gives
     * -1.
     */
    private void closeAnimation() {
	Log.d("LayerWelcomeMessageNew","closeAnimation");
    	GuiManager2.getInstance().hideDialog();
    	LayerBase.showLayerFlag = false;         
    
    	reportChannelInstall();
	  	reportAppsFlyer();
	  	
	  	GuiManager2.getInstance().onLanguageChanged();
	  	// Read once and captured as final, so the UI-thread runnable uses the level as it was at
	  	// this moment.
	  	final int level = ModelLevel.getInstance().getLevel();
		if (MEUtil.remindEnabled) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (level < 2 && ModelSettings.getInstance().isMeButtonEnabled()) {
						if (!MEUtil.flagL && !MEUtil.flagM) {
							GuiManager2.getInstance().showDialog(new ImagePickerView(MoboSDK.getInstance().getActivity(), 1));
						} else {
							if (MEUtil.flagL) {
								GuiManager2.getInstance()
										.showDialog(new ImagePickerView(MoboSDK.getInstance().getActivity(), 0));
							} else {
								GuiManager2.getInstance()
										.showDialog(new ImagePickerView(MoboSDK.getInstance().getActivity(), -1));
							}
						}
					}
				}
			});
		}
		MEUtil.flagL = false;
		MEUtil.flagM = false;
}
    /**
     * Only acts while MEUtil.channelUpdatePending is set. It then sends tracking event 4 and posts
     * the channel name, MEUtil.cachedText and the user id to the server.
     */
    private void reportChannelInstall() {
        // channelUpdatePending is cleared only when the server call succeeds, so a failed report is sent again on
        // a later login.
        if (MEUtil.channelUpdatePending) {
            String channelName = ModelRequestInfo.getInstance().getChannel();
            MoboSDK.getInstance().moboTracking(MoboSDK.getInstance().getActivity(), 4);
            String ref = MEUtil.cachedText;
            String userId = UserSession.getInstance().getUserId();
            ApiClient.getInstance().trackChannel(channelName, ref, userId, new ResultListener<String>(){

                @Override
                public void onSuccess(String result) {
                    MEUtil.channelUpdatePending = false;
                }

                @Override
                public void onFail(String result) {
                }
            });
        }
	}



	/**
	 * An active session gets the greeting resource, a space and the coloured account name in the
	 * username line. Any other session also gets the happy-message heading and a blank run of
	 * spaces in myText, with a different greeting before the name.
	 */
	private void updateWelcomeText() {
		String txt_well_come = "";
		if (UserSession.getInstance().isActive()) {
			txt_well_come = getContext().getResources()
					.getString(ResourceHelper.getStringId("layer_well_come_message_wellcome_no_replace")) + " "
					+ colorText("#ff6c00",
							UserSession.getInstance().getAccountName());
			usernameText.setText(txt_well_come);
		} else {
			myText.setText("                  ");
			welcomeText.setText(getContext().getResources().getString(ResourceHelper.getStringId("well_come_message_happy")));
			usernameText.setText(
					getContext().getResources().getString(ResourceHelper.getStringId("layer_well_come_message_wellcome_not_active"))
							+ colorText("#ff6c00",
									UserSession.getInstance().getAccountName()));
		}
		// Both lines are reparsed with Html.fromHtml as spannable text, so HTML in these strings
		// is rendered rather than shown as literal tags.
		usernameText.setText(Html.fromHtml(usernameText.getText().toString()), TextView.BufferType.SPANNABLE);
		myText.setText(Html.fromHtml(myText.getText().toString()), TextView.BufferType.SPANNABLE);
	}

    
    
    /**
     * Width is 96% of the screen in portrait and 80% otherwise. Height is dpToPx of the bubble
     * drawable's height, decoded at density 160, plus dpToPx(16); if the drawable cannot be
     * decoded, it is dpToPx(60). The banner is inset from the left and top by 2% of the screen
     * width. Example: a 1080-wide portrait screen gives w = 1036.8 and an inset of 21.6.
     */
    private void setupLayout(){
        DisplayMetrics dm = new DisplayMetrics();
        MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        float w = 0f;
        float h = 0f;
        int orientation = getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_PORTRAIT) {
    		 w = dm.widthPixels * 0.96F;
    	}else {
    		 w = dm.widthPixels * 0.8F;
    	}
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT; // 160
		Bitmap bitmap = BitmapFactory.decodeResource(MoboSDK.getInstance().getActivity().getResources(),
				ResourceHelper.getDrawableId("sdk_mobo_bubblemobo_1_active"), op);
		if (bitmap == null) {
			h = dpToPx(60);
		}else {
			h = dpToPx(bitmap.getHeight()) + dpToPx(16);
		}
        GuiManager2.getInstance().resizeLayer(dm.widthPixels * 0.02F, dm.widthPixels * 0.02F, w, h);
        
        ImageView logoImage = (ImageView)parentView.findViewById(ResourceHelper.getIdId("logo_image"));
        welcomeText = (TextView)parentView.findViewById(ResourceHelper.getIdId("welcome_text"));
        usernameText = (TextView)parentView.findViewById(ResourceHelper.getIdId("welcome_text_username"));
        myText = (TextView)parentView.findViewById(ResourceHelper.getIdId("welcome_text_mytext"));
        
        callback(UserSession.getInstance().getUserId());
        
        // Relies on usernameText and myText being looked up just above; calling it earlier would
        // use null views.
        updateWelcomeText();
        
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logoImage.getLayoutParams();
        // Makes the logo a square 16 px shorter than the banner, with 8 px left and top margins,
        // so it leaves an 8 px border top and bottom.
        params.width = params.height = (int)h - 16;
        params.leftMargin = 8;
        params.topMargin = 8;
        logoImage.setLayoutParams(params);
        MEUtil.applyFontToViews(parentView);
	}
    
    
    /**
     * Skips the report whenever the mobo_sdk_appsflyer preference is non-empty. Only a reply with
     * code "500220" clears the stored uid and writes that preference. Any other reply, or a
     * failure, leaves the uid to be sent again on a later close.
     */
    private void reportAppsFlyer(){
    	boolean appsFlyerSent = !TextUtils.isEmpty(Preference.getInstance().get("mobo_sdk_appsflyer"));
    	if (appsFlyerSent) {
    		return;
    	}
        String uid = UserSession.getInstance().getAppsFlyerUid();
        if (uid != null && !"".equals(uid)) {
            String userId = UserSession.getInstance().getUserId();
            ApiClient.getInstance().sendAppsFlyerId(uid, userId, new ResultListener<String>() {
                @Override
                public void onSuccess(String result) {
                    Message msg = Message.GSON.fromJson(result, Message.class);
                    if (msg != null) {
                        if ("500220".equals(msg.getCode())) {
                            UserSession.getInstance().setAppsflyerInfo("");
                            Preference.getInstance().save("mobo_sdk_appsflyer", "1");
                        }
                    }
                }

                @Override
                public void onFail(String result) {
                }
            });
        }
    }
    
    /**
     * Scales by the screen's horizontal physical dpi over 160 and rounds. Example: an xdpi of 320
     * with dp 60 gives 120.
     */
    private int dpToPx(int dp) {
        return Math.round(getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
    }
    /**
     * Passes userId to the registered login listener, then asks MD.getDI for device data keyed by
     * a string resource. If the data has non-empty sD and fD parts, it is stored in
     * ModelDependency and fD is checked with the server behind a waiting dialog. Reply code "1"
     * ends the app's own process. Code "2" shows the message in an OK dialog whose button calls
     * MEUtil.authorizeDevice and dismisses the dialog. Exceptions thrown while starting these
     * calls are printed and swallowed.
     */
    public void callback(String userId) {
		try {
			MoboSDK.getInstance().getOnLoginListener().onLoginListener(userId);
			MD.getDI(MoboSDK.getInstance().getActivity(), getResources().getString(R.string.secretkey_id), true,
					new ResultListener<String>() {

						@Override
						public void onSuccess(String result) {
							Logger2.getInstance().debug("LayerWelcomeMessageNew", "MD getDI: " + result);
							DIExt info = new Gson().fromJson(result, DIExt.class);
							if (info == null || TextUtils.isEmpty(info.getsD()) || TextUtils.isEmpty(info.getfD())) {
								return;
							}
							ModelDependency.getInstance().setDIExt(info);
							MEUtil.showWaitingDialog();
							ApiClient.getInstance().checkDeviceInfo(UserSession.getInstance().getUserId(), ModelDependency.getInstance().getDIExt().getfD(), new ResultListener<String>() {

								@Override
								public void onSuccess(String result) {
									// The waiting dialog is hidden on both success and failure, so
									// it does not stay up once the check returns.
									MEUtil.hideWatingDialog();
									Log.d("LayerWelcomeMessageNew", "MD getDI onSuccess " + result);
									Message message = Message.fromJson(result, Message.class);
									if (message != null) {
										switch (message.getCode()) {
										case "1":
											android.os.Process.killProcess(android.os.Process.myPid());
											break;
										case "2":
											GuiManager2.getInstance().showOkDialog(message.getMsg(),
													MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("common_title_report")),
													MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("common_title_ok")), new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															MEUtil.authorizeDevice();
															GuiManager2.dialog.dismiss();
														}
													});
											break;
										}
									}
								}

								@Override
								public void onFail(String result) {
									Log.e("LayerWelcomeMessageNew", "MD getDI " + result);
									MEUtil.hideWatingDialog();
								}
							});
						}

						@Override
						public void onFail(String result) {
							Log.e("LayerWelcomeMessageNew", "MD getDI fail " + result);
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
