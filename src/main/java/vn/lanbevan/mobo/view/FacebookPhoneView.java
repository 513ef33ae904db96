/*
 * Lets a user whose session is linked to Facebook enter a phone number, then turns the server's
 * answer into a direct login or a confirm dialog. Tapping Next sends the session email and the
 * typed number to registerFacebook. The JSON reply goes, as tag 103, to handleResponse of whatever
 * dialog GuiManager2 holds as current. Code 500019 fills and saves the session at once. Codes
 * 500016 and 500017 park the returned account in static fields and show a ConfirmDialog tagged 1
 * or 2, and onDialogButtonClick reads that tag and the pressed button to decide whether the parked
 * account goes into the session and WelcomeView is shown.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.AccountData;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.ResultListener;

public class FacebookPhoneView extends LayerBase implements ConfirmDialog.DialogListener {

    private Button nextButton;
    /**
     * Static, so this field holds the avatar view of whichever instance was constructed last, for
     * every instance.
     */
    private static ViewCircleImageView avatarView;
    private EditText phoneInput;
    private TextView headerText;
    private RelativeLayout messageLayout;
    private boolean isBusy = false;
    /**
     * Counts beforeTextChanged calls since the last delayed format pass; afterTextChanged
     * schedules a pass only when the count is exactly 1.
     */
    private int textChangeCount = 0;
    /**
     * Static: holds the confirm dialog of the latest 500016 or 500017 reply and is replaced by
     * each new such reply.
     */
    private static ConfirmDialog dialog;
    /**
     * Filled from the server reply and applied to the session only when the user confirms in
     * onDialogButtonClick.
     */
    private static String fullName = "";
    /**
     * The account of a 500016 or 500017 reply: its token and id log the user in on Link or Continue.
     */
    private static AccountData linkAccount;
    /**
     * Tracks which help icon is showing: false means the normal icon and true the active one, and
     * each tap on helpImage flips it.
     */
    private boolean tooltipShown = false;
    private ImageView helpImage;

    public FacebookPhoneView(Context context) {
        super(context);
        // Inflated without a parent and then added to this layer, so every findViewById below goes
        // through parentView.
        parentView = LayoutInflater.from(context).inflate(ResourceHelper
                .getLayoutId("sdk_mobo_facebook_input_phone"), null);

        this.addView(parentView);

        nextButton = (Button) parentView
                .findViewById(ResourceHelper.getIdId("well_come_bt_next"));

        phoneInput = (EditText) parentView
                .findViewById(ResourceHelper.getIdId("well_come_ed_phone"));

        headerText = (TextView) parentView
                .findViewById(ResourceHelper.getIdId("well_come_text_header"));

        avatarView = (ViewCircleImageView) parentView
                .findViewById(ResourceHelper.getIdId("iv_avartar_info"));

        messageLayout = (RelativeLayout) parentView
                .findViewById(ResourceHelper
                        .getIdId("mobo_facebook_input_phone_message"));

        helpImage = (ImageView) parentView.findViewById(ResourceHelper
                .getIdId("my_image_custome"));

        // Both views send taps to onClick, which tells them apart by id.
        nextButton.setOnClickListener(this);
        helpImage.setOnClickListener(this);

        // The header's own layout text is the format string, and the session's account name fills
        // its placeholder.
        headerText.setText(String.format(headerText.getText().toString(),
                UserSession.getInstance().getAccountName()));

        avatarView.setImageUrlNoCache(UserSession.getInstance().getAvatarUrl());

        MEUtil.applyFontToViews(parentView);

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
                // Runs before every edit, including edits made while a format pass is already
                // waiting.
                textChangeCount++;
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Only the first edit since the last reset schedules a pass. Typing three digits
                // quickly gives counts of 1, 2 and 3, so one pass runs 700 ms after the first
                // digit and reads the text as it is at that moment.
                if (textChangeCount == 1) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The count is reset only after this call, so if formatting changes
                            // the text, that change sees a count of at least 2 and schedules no
                            // further pass.
                            LayerBase.formatEditText(phoneInput, editable
                                    .toString());
                            textChangeCount = 0;
                            // Moves the cursor to the end, because the reformatted text can differ
                            // in length from what was typed.
                            phoneInput.setSelection(phoneInput.getText().length());
                        }
                    }, 700);
                }
            }
        });
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // The base class sees every response first; here only tag 103, the registerFacebook reply,
        // is handled.
        super.handleResponse(response);
        switch (response.getTag()) {
        case 103:
            final String code = response.getMessage().getCode();
            // Code 500019: the reply carries the account to log in with, so no confirmation is
            // asked.
            if (code.equals("500019")) {
                AccountData account = response.getMessage().getDataObject(
                        AccountData.class);
                UserSession.getInstance().setAccessToken(account.getAccessToken());
                UserSession.getInstance().setUserId(account.getUserId());
                UserSession.getInstance().setFullname(account.getFullname());
                UserSession.getInstance().setAccountSwitched(false);
                UserSession.getInstance().setFacebookConnected(true);
                UserSession.getInstance().setPhone(phoneInput.getText().toString());
                // Persists the token, id, name, flags and typed phone set just above before the
                // welcome loader is shown.
                UserSession.getInstance().save();
                GuiManager2.getInstance().showDialog(
                        new WelcomeMessageLoader(this.getContext()));
            } else if (code.equals("500016")) {
                AccountData accountData = response.getMessage().getDataObject(
                        AccountData.class);
                fullName = accountData.getFullname();
                linkAccount = accountData;
                // Only the phone is written now; the token and id stay in linkAccount until the
                // user picks the confirming button.
                UserSession.getInstance().setPhone(phoneInput.getText().toString());
                String title = MoboSDK.getInstance()
                        .getActivity()
                        .getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_connect_require_title"));
                // The placeholders take account name, user id and phone in that order, and the
                // same three strings are then bolded in the shown text.
                String content = String
                        .format(MoboSDK
                                .getInstance()
                                .getActivity()
                                .getResources()
                                .getString(
                                        ResourceHelper
                                                .getStringId("LayerFacebookInputPhone_dialog_connect_require_content")),
                                UserSession.getInstance().getAccountName(),
                                UserSession.getInstance().getUserId(), phoneInput
                                        .getText().toString());
                String leftButton = MoboSDK
                        .getInstance()
                        .getActivity()
                        .getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_connect_require_left_button"));
                String rightButton = MoboSDK
                        .getInstance()
                        .getActivity()
                        .getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_connect_require_right_button"));
                dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(),
                        title, content, leftButton, rightButton, this);
                String[] args = new String[3];
                args[0] = UserSession.getInstance().getAccountName();
                args[1] = UserSession.getInstance().getUserId();
                args[2] = phoneInput.getText().toString();
                // When the dialog has no content view, bolding is skipped and the dialog is still
                // shown.
                if (dialog.contentText != null)
                    LayerBase.bold(dialog.contentText, args);
                // Tag 1 sends this dialog's buttons to the first branch of onDialogButtonClick.
                dialog.tag = 1;
                dialog.show();
            } else if (code
                    .equals("500017")) {
                // Code 500017: the number is already in use, and the parked account replaces the
                // current one only if the user agrees.
                AccountData accountData = response.getMessage().getDataObject(
                        AccountData.class);
                fullName = accountData.getFullname();
                linkAccount = accountData;
                String title = MoboSDK
                        .getInstance()
                        .getActivity()
                        .getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_already_used_title"));
                // The order here is phone, user id, account name, matching args[0] to args[2]
                // below; args[3] adds the another-phone label to the bolded strings.
                String content = String
                        .format(MoboSDK
                                .getInstance()
                                .getActivity()
                                .getResources()
                                .getString(
                                        ResourceHelper
                                                .getStringId("LayerFacebookInputPhone_dialog_already_used_content")),
                                phoneInput.getText().toString(),
                                UserSession.getInstance().getUserId(), UserSession.getInstance().getAccountName());
                String leftButton = MoboSDK
                        .getInstance()
                        .getActivity()
                        .getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_already_used_left_button"));
                String rightButton = MoboSDK
                        .getInstance()
                        .getActivity()
                        .getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_already_used_right_button"));
                dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(),
                        title, content, leftButton, rightButton, this);
                String anotherPhone = MoboSDK
                        .getInstance()
                        .getActivity()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerFacebookInputPhone_dialog_another_phone_number"));
                String[] args = new String[4];
                args[0] = phoneInput.getText().toString();
                args[1] = UserSession.getInstance().getUserId();
                args[2] = UserSession.getInstance().getAccountName();
                args[3] = anotherPhone;
                if (dialog.contentText != null)
                    LayerBase.bold(dialog.contentText, args);
                // Tag 2 selects the second branch of onDialogButtonClick, where button 0 rather
                // than button 1 applies the account.
                dialog.tag = 2;
                dialog.show();
            } else {
                final String title = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_title"));
                final String leftButton = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_button"));
                ConfirmDialog errorDialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(),
                        title, response.getMessage().getMessage(), leftButton, this);
                // A tag of -1 matches neither branch in onDialogButtonClick, so the listener does
                // nothing for the error dialog.
                errorDialog.tag = -1;
                errorDialog.show();
            }
            break;
        }
    }

    @Override
    public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button) {
        // Branches on the dialog's own tag field, not on the tag parameter.
        if (dialog.tag == 1) {
            if (button == 0) {
                dialog.dismiss();
            } else {
                // Any button other than 0 confirms the link: the parked 500016 account's name,
                // token and id become the session's, and the session is marked as
                // Facebook-connected.
                UserSession.getInstance().setFullname(fullName);
                UserSession.getInstance().setAccessToken(linkAccount.getAccessToken());
                UserSession.getInstance().setUserId(linkAccount.getUserId());
                UserSession.getInstance().setFacebookConnected(true);
                GuiManager2.getInstance().showDialog(
                        new WelcomeView(MoboSDK.getInstance().getActivity()));
            }
        } else if (dialog.tag == 2) {
            // For the 500017 dialog, button 0 takes over the parked account and any other button
            // only dismisses.
            if (button == 0) {
                UserSession.getInstance().setFullname(fullName);
                // clearAccount runs before the phone, token and id are set, so it cannot wipe
                // those three values.
                UserSession.getInstance().clearAccount();
                UserSession.getInstance().setPhone(phoneInput.getText().toString());
                UserSession.getInstance().setAccessToken(linkAccount.getAccessToken());
                UserSession.getInstance().setUserId(linkAccount.getUserId());
                GuiManager2.getInstance().showDialog(
                        new WelcomeView(MoboSDK.getInstance().getActivity()));
            } else {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The base handler runs on every tap, including a tap that is then ignored as a double
        // click.
        super.onClick(v);

        // Ignore double click
        isBusy = MEUtil.isDoubleClick();

        if (!isBusy) {

            if (v.getId() == ResourceHelper.getIdId("well_come_bt_next")) {
                // An empty field sends nothing; any other text is sent exactly as it stands in the
                // field.
                if (!"".equals(phoneInput.getText().toString())) {
                    String email = UserSession.getInstance().getEmail();
                    String dataToSend = phoneInput.getText().toString();
                    ApiClient.getInstance().registerFacebook(email, dataToSend,
                                new ResultListener<String>() {

                                    @Override
                                    public void onSuccess(String json) {
                                        // The reply goes to whatever dialog is current when it
                                        // arrives, tagged 103 like the handler expects.
                                        GuiManager2
                                                .getInstance()
                                                .getCurrentDialog()
                                                .handleResponse(
                                                        new ResponseEvent(
                                                                103,
                                                                Message
                                                                        .fromJson(
                                                                                json,
                                                                                Message.class)));
                                    }

                                    @Override
                                    public void onFail(String arg0) {
                                        // A failed request is only logged: no dialog appears and
                                        // the screen stays as it is.
                                        Logger2.getInstance().error("LayerGoogleInputPhone",
                                                        "Register Facebook error: "
                                                                + arg0);
                                    }
                                });

                }
            } else if (v.getId() == ResourceHelper.getIdId("my_image_custome")) {

                // Any visibility other than GONE, INVISIBLE included, counts as shown, so the tap
                // hides the panel.
                if (messageLayout.getVisibility() == View.GONE) {
                    messageLayout.setVisibility(View.VISIBLE);
                } else
                    messageLayout.setVisibility(View.GONE);
            }
            // The tooltip icon is the same view as my_image_custome: it also follows the message panel.
            if (v == helpImage) {
                if (!tooltipShown) {
                    helpImage.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_tooltips_questionactive"));
                } else {
                    helpImage.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_tooltips_questionnormal"));
                }
                tooltipShown = !tooltipShown;
            }
        }

    }
}
