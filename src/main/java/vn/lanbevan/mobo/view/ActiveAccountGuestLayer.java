/*
 * Lets a guest user activate their account by entering a PIN and, unless the session hides it, a
 * password. Clicks start ApiClient calls. Each success callback parses the JSON reply into a
 * Message, wraps it in a ResponseEvent tagged 99 (activation check), 107 (PIN resend) or 118
 * (account activation), and passes it to GuiManager2's current dialog. handleResponse branches on
 * that tag and the response code, either opening a ConfirmDialog or switching to another layer.
 * Buttons on those dialogs come back through onDialogButtonClick, keyed on each dialog's tag
 * field. Phone, device id, user id and the active flag are read from and written to the
 * UserSession singleton.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.data.ErrorData;
import vn.lanbevan.mobo.data.ModelAuthorizeFacebook;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

public class ActiveAccountGuestLayer extends LayerBase implements View.OnClickListener, ConfirmDialog.DialogListener {
    /**
     * Log tag used by every onFail callback in this class.
     */
    private final String TAG = "LayerActiveAccountGuest";
    /**
     * Recomputed on each click from MEUtil.isDoubleClick; when true, that click does nothing past
     * the super call.
     */
    private boolean busy = false;
    private EditText passwordInput;
    private ImageView clearButton, closeButton;
    private Button nextButton;
    private TextView headerText, changePhoneText, forgetText;
    private EditText pinInput;
    private RelativeLayout questionLayout;
    /**
     * Its visibility decides whether onClick validates the password before sending the activation
     * request.
     */
    RelativeLayout passwordLayout;
    private RelativeLayout activeLinkLayout;
    /**
     * initViews must run before bindClickListeners, because the listeners are set on fields that
     * initViews assigns. parentView must also be assigned first, since initViews and the font pass
     * read it.
     */
    public ActiveAccountGuestLayer(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = inflater.inflate(ResourceHelper.getLayoutId("sdk_mobo_active_account"), null);
        addView(parentView);
        initViews();
        bindClickListeners();
    }

    /**
     * Routes six views to onClick below. The header texts and input fields get no click handler.
     */
    private void bindClickListeners() {
        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        changePhoneText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        activeLinkLayout.setOnClickListener(this);
    }

    private void initViews() {
    	
    	passwordLayout = (RelativeLayout) findViewById(ResourceHelper.getIdId("active_account_password_layout"));
		// A hidden password layout also turns off password validation in onClick, but the password
		// field's text is still sent to activeAccount.
		if (UserSession.getInstance().isHidePassword()) {
			passwordLayout.setVisibility(View.GONE);
		}
        passwordInput = (EditText) findViewById(ResourceHelper.getIdId("well_come_ed_phone"));
        clearButton = (ImageView) findViewById(ResourceHelper.getIdId("well_come_bt_clear"));
        nextButton = (Button) findViewById(ResourceHelper.getIdId("well_come_bt_next"));
        closeButton = (ImageView) findViewById(ResourceHelper.getIdId("header_close_imageview"));
        headerText = (TextView) findViewById(ResourceHelper.getIdId("well_come_text_header"));
        activeLinkLayout = (RelativeLayout) findViewById(ResourceHelper.getIdId("btn_active_link"));
        String headerTextStr = getResources().getString(ResourceHelper.getStringId("LayerGuestInputPhone_active_account"));
        headerText.setText(headerTextStr);
        bold(headerText, headerTextStr);
        
        // The PIN is read from "well_come_ed_phone0". The password is read from passwordInput
        // ("well_come_ed_phone"), which is the field checked by isValidPassword and sent as the
        // third argument of activeAccount.
        pinInput = (EditText) findViewById(ResourceHelper.getIdId("well_come_ed_phone0"));
        questionLayout = (RelativeLayout) findViewById(ResourceHelper.getIdId("active_accout_question_text"));
        changePhoneText = (TextView) findViewById(ResourceHelper.getIdId("well_come_back"));
        String changePhone = getResources().getString(ResourceHelper.getStringId("LayerGuestInputPhone_change_phone"));
        changePhoneText.setText(changePhone);
        forgetText = (TextView) findViewById(ResourceHelper.getIdId("well_come_forget"));
        String forget = getResources().getString(ResourceHelper.getStringId("LayerGuestInputPhone_dialog_resend_pin_title"));
        forgetText.setText(forget);
        
        // The format string takes the user id and then the phone, and the same two values are
        // passed to bold in that order.
        String title = String.format(getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_title_mobo")), UserSession.getInstance().getUserId(), UserSession.getInstance().getPhone());
        TextView title2 = (TextView) parentView.findViewById(ResourceHelper.getIdId("well_come_text_header2"));
        title2.setText(title);
        bold(title2, UserSession.getInstance().getUserId(), UserSession.getInstance().getPhone());

        // A pending manual-activation error is kept in the session as Message JSON. When it is
        // non-null and non-empty, it is parsed and shown as soon as the layer is built, before
        // fonts are applied.
        String pendingError = UserSession.getInstance().getManualActiveData();
        if (pendingError != null && !"".equals(pendingError)) {
            Message message = Message.GSON.fromJson(pendingError, vn.zenvenix.lib.Message.class);
            ErrorData errorData = message.getDataObject(ErrorData.class);
            // A null or empty server message gives an empty dialog body.
            String body = (errorData.getMessage() != null && !"".equals(errorData.getMessage())) ? errorData.getMessage()
                    : "";
            String dialogTitle = getResources().getString(ResourceHelper.getStringId("error_dialog_manual_active_title"));
            String leftTxt = getResources().getString(ResourceHelper.getStringId("error_dialog_manual_active_button"));
            // content and phone are static on ConfirmDialog and are set before the dialog is
            // built, so the most recent assignment is shared by every instance.
            ConfirmDialog.content = errorData.getContent();
            ConfirmDialog.phone = errorData.getPhone();
            ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle, body, leftTxt,
                    this);
            // Tag 2 is also used for the self-activation dialog in the 107 branch.
            // onDialogButtonClick handles only tags 0 and 1.
            dialog.tag = 2;
            dialog.show();
        }
        
        // Runs last so that every text set above is already in the views.
        MEUtil.applyFontToViews(parentView);
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void handleResponse(ResponseEvent event) {
        // The base class handles the event before this layer branches on its tag.
        super.handleResponse(event);
        switch (event.getTag()) {
        // Tag 99 comes from the checkMoboActive call made by the btn_active_link click.
        case 99:
            // Code 500024 marks the session active, sets the welcome flag on WelcomeMessageLayer,
            // and closes this layer. Any other code shows the server message.
            if ("500024".equals(event.getMessage().getCode())) {
                UserSession.getInstance().setActive(true);
                WelcomeMessageLayer.isWelcomeShowing = true;
                closeButtonPressed();
            } else {
                String dialogTitle = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                String leftTxt = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle,
                        event.getMessage().getMessage(), leftTxt, this);
                // Tag -1 matches no branch in onDialogButtonClick, so error dialogs have no follow-up
                // action.
                dialog.tag = -1;
                dialog.show();
            }
            break;
        // Tag 107 comes from sendActivationPin, started either by the forget link or by the second
        // button of the tag 1 dialog.
        case 107:
            String code = event.getMessage().getCode();
            // Code 500030 opens a two-button dialog tagged 1 whose body is formatted with the
            // session phone. Its second button sends the PIN again, and the reply returns here as
            // 107, so the same code reopens the dialog.
            if ("500030".equals(code)) {
                String dialogTitle = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_title"));
                String leftTxt = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_left_button"));
                String rightTxt = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_right_button"));
                String body = String.format(getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_content")), UserSession.getInstance().getPhone());
                ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle, body, leftTxt,
                        rightTxt, this);
                dialog.tag = 1;
                dialog.show();
            } else if ("500032".equals(code)) {
                ErrorData errorData = event.getMessage().getDataObject(ErrorData.class);
                String body = (errorData.getMessage() != null && !"".equals(errorData.getMessage())) ? errorData.getMessage()
                        : "";
                String dialogTitle = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_self_active_title"));
                String leftTxt = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_self_active_button"));
                ConfirmDialog.content = errorData.getContent();
                ConfirmDialog.phone = errorData.getPhone();
                ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle, body, leftTxt,
                        this);
                dialog.tag = 2;
                dialog.show();
            } else {
                String dialogTitle = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                String leftTxt = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle,
                        event.getMessage().getMessage(), leftTxt, this);
                dialog.tag = -1;
                dialog.show();
            }
            break;
        // Tag 118 comes from the activeAccount call made by the next button.
        case 118:
            // Code 500070 marks the session active, then loads user info by device id to choose
            // the next layer. Any other code shows the server's message.
            if ("500070".equals(event.getMessage().getCode())) {
                UserSession.getInstance().setActive(true);
                ApiClient.getInstance().loadUserInfo(UserSession.getInstance().getDeviceId(), new ResultListener<String>() {
                    @SuppressWarnings("rawtypes")
                    @Override
                    public void onSuccess(String result) {
                        Message message = vn.zenvenix.lib.Message.fromJson(result, vn.zenvenix.lib.Message.class);
                        ModelAuthorizeFacebook authorizeFacebook = message
                                .getDataObject(ModelAuthorizeFacebook.class);
                        // The level is written to both UserSession and ModelLevel, and the check
                        // below reads it back from ModelLevel.
                        UserSession.getInstance().setLevel(authorizeFacebook.getLevel());
                        ModelLevel.getInstance().setLevel(authorizeFacebook.getLevel());
                        // For example, level 1 with the ME button enabled opens ImagePickerView
                        // with argument 2. Level 2 or higher, or a disabled ME button, opens
                        // WelcomeMessageLoader.
                        if (ModelLevel.getInstance().getLevel() < 2
                                && ModelSettings.getInstance().isMeButtonEnabled()) {
                            GuiManager2.getInstance().onMeLayerReady(
                                    new ImagePickerView(MoboSDK.getInstance().getActivity(), 2));
                        } else {
                            GuiManager2.getInstance().onMeLayerReady(new WelcomeMessageLoader(MoboSDK.getInstance().getActivity()));
                        }
                    }
                    
                    @Override
                    public void onFail(String result) {
                        MEUtil.hideWatingDialog();
                        GuiManager2.getInstance().onMeLayerReady(
                                new WelcomeMessageLoader(MoboSDK.getInstance().getActivity()));
                    }
                });
            } else {
                String dialogTitle = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                String leftTxt = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle,
                        event.getMessage().getMessage(), leftTxt, this);
                dialog.tag = -1;
                dialog.show();
            }
            break;
        // Tags other than 99, 107 and 118 get no handling beyond the super call.
        default:
            break;
        }
    }
    
    
    /**
     * Branches on the dialog's own tag field, not on the tag parameter.
     */
    @Override
    public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button) {
        // For tag 0, button 0 opens WelcomeMessageLoader. Any other button opens ImagePickerView
        // with argument 1, and only when the ME button is enabled; otherwise nothing happens.
        if (dialog.tag == 0) {
            if (button == 0) {
                GuiManager2.getInstance().onMeLayerReady(new WelcomeMessageLoader(getContext()));
            } else if (ModelSettings.getInstance().isMeButtonEnabled()) {
                GuiManager2.getInstance().onMeLayerReady(new ImagePickerView(getContext(),
                        1));
            }
        } else if (dialog.tag == 1) {
            // Tag 1 is the resend-PIN dialog. Button 0 only dismisses it, and any other button
            // requests a new PIN.
            if (button == 0) {
                dialog.dismiss();
            } else {
                String phone = UserSession.getInstance().getPhone();
                String deviceId = UserSession.getInstance().getDeviceId();
                // Makes the same request as the forget link. The reply is handled as tag 107, so a
                // 500030 code opens this dialog again.
                ApiClient.getInstance().sendActivationPin(phone, deviceId, new ResultListener<String>() {
                    
                    @Override
                    public void onSuccess(String result) {
                        // hand the response to the layer currently shown
                        GuiManager2.getInstance().getCurrentDialog().handleResponse(
                                new ResponseEvent(107, vn.zenvenix.lib.Message.GSON
                                        .fromJson(result, vn.zenvenix.lib.Message.class)));
                    }
                    
                    @Override
                    public void onFail(String result) {
                        Logger2.getInstance().error(TAG, "Send code active error: " + result);
                    }
                });
            }
        }
    }
    
    /**
     * Some views are matched by resource id and others by reference. Both kinds are views bound in
     * bindClickListeners.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A click judged to be a double click is dropped entirely, and no request is sent.
        busy = MEUtil.isDoubleClick();
        if (!busy) {
            if (view.getId() == ResourceHelper.getIdId("btn_active_link")) {
                String phone = UserSession.getInstance().getPhone();
                String deviceId = UserSession.getInstance().getDeviceId();
                // A successful reply returns as tag 99, and a failure is only logged.
                ApiClient.getInstance().checkMoboActive(phone, deviceId, new ResultListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        GuiManager2.getInstance().getCurrentDialog().handleResponse(
                                new ResponseEvent(99, vn.zenvenix.lib.Message.GSON
                                        .fromJson(result, vn.zenvenix.lib.Message.class)));
                    }
                    
                    @Override
                    public void onFail(String result) {
                        Logger2.getInstance().error(TAG, "check mobo active error: " + result);
                    }
                });
            } else if (view == clearButton) {
                if (questionLayout.getVisibility() == View.GONE) {
                    questionLayout.setVisibility(View.VISIBLE);
                } else {
                    questionLayout.setVisibility(View.GONE);
                }
            } else if (view == closeButton) {
                // After closing, the session phone is reset to the number stored under
                // "mobo_sdk_phone_number", replacing any phone set during this flow.
                closeButtonPressed();
                String phone = Preference.getInstance().get("mobo_sdk_phone_number");
                UserSession.getInstance().setPhone(phone);
            } else if (view == nextButton) {
                String title = MoboSDK.getInstance().getActivity().getResources()
                        .getString(ResourceHelper.getStringId("error_dialog_title"));
                String leftTxt = MoboSDK.getInstance().getActivity().getResources()
                        .getString(ResourceHelper.getStringId("error_dialog_button"));
                // Only an exactly empty PIN is rejected. Whitespace passes and is sent as typed.
                if ("".equals(pinInput.getText().toString())) {
                    String message = MoboSDK.getInstance().getActivity().getResources()
                            .getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_pin_empty"));
                    GuiManager2.getInstance().showOKDialog(message, title, leftTxt);
                } else {
                    // The password is checked only while its layout is visible.
                    if(passwordLayout.getVisibility() != View.GONE && !MEUtil.isValidPassword(passwordInput.getText().toString())){
                        // The message comes from ModelInformation, but when no password pattern is
                        // configured it is replaced by the local "error_pass" string. If the
                        // message is still empty, no dialog is shown and no request is sent.
                        String message = ModelInformation.getInstance().getMessagePassword();
                        if(TextUtils.isEmpty(ModelInformation.getInstance().getPregPassword())) message = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("error_pass"));
                        if(!TextUtils.isEmpty(message))
                        	GuiManager2.getInstance().showOKDialog(message, title, leftTxt);
                    }else {
                        // Arguments are user id, PIN, password and device id, in that order. A
                        // successful reply returns as tag 118.
                        ApiClient.getInstance().activeAccount(UserSession.getInstance().getUserId(),
                            pinInput.getText().toString(), passwordInput.getText().toString(),
                            UserSession.getInstance().getDeviceId(), new ResultListener<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    GuiManager2.getInstance().getCurrentDialog().handleResponse(
                                            new ResponseEvent(118, vn.zenvenix.lib.Message.GSON
                                                    .fromJson(result, vn.zenvenix.lib.Message.class)));
                                }

                                @Override
                                public void onFail(String result) {
                                    Logger2.getInstance().error(TAG, "Active account error: " + result);
                                }
                            });
                    }
                    
                }
            } else if (view.getId() == ResourceHelper.getIdId("well_come_back")) {
                // Must run before ActivePhoneLayer is constructed, so that the new layer sees
                // login mode off.
                UserSession.getInstance().setLoginMode(false);
                String phone = Preference.getInstance().get("mobo_sdk_phone_number");
                UserSession.getInstance().setPhone(phone);
                ActivePhoneLayer enterPhoneLayer = new ActivePhoneLayer(
                        getContext());
                GuiManager2.getInstance().onMeLayerReady(enterPhoneLayer);
            } else if (view.getId() == ResourceHelper.getIdId("well_come_forget")) {
                String phone = UserSession.getInstance().getPhone();
                String deviceId = UserSession.getInstance().getDeviceId();
                ApiClient.getInstance().sendActivationPin(phone, deviceId, new ResultListener<String>() {
                    
                    @Override
                    public void onSuccess(String result) {
                        GuiManager2.getInstance().getCurrentDialog().handleResponse(
                                new ResponseEvent(107, vn.zenvenix.lib.Message.GSON
                                        .fromJson(result, vn.zenvenix.lib.Message.class)));
                    }
                    
                    @Override
                    public void onFail(String result) {
                        Logger2.getInstance().error(TAG, "Send code active error: " + result);
                    }
                });
            }
        }
    }
}
