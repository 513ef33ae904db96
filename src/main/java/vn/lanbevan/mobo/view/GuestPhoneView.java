/*
 * Lets a guest account attach a phone number, optionally with a country prefix, and acts on the
 * server's verdict. Next sets ApiClient's prefix from the selected country and sends the typed
 * number with the session's access token to checkPhone. The reply reaches handleResponse of the
 * current dialog as tag 122, which either opens ActivePhoneLayer or shows a ConfirmDialog tagged
 * 0, 3 or -2. onDialogButtonClick turns those tags and the pressed button into a follow-up dialog,
 * a dismiss, or a logout that switches the session to the account stored in
 * ActivePhoneInvalidLayer.accountData. Other taps open country selection, switch account or close
 * the layer.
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
import vn.lanbevan.mobo.data.ModelCheckPhone;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.mobo.view.uis.ViewFeedImage;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

public class GuestPhoneView extends LayerBase implements View.OnClickListener,
        ConfirmDialog.DialogListener {

    private EditText phoneInput;
    private TextView headerText;
    private boolean isBusy = false;
    private Button nextButton;
    private TextView changeAccountText;
    /**
     * Both values start empty and are never reassigned in this class, so the fallback branch of
     * onDialogButtonClick sets an empty user id and name.
     */
    private static String defaultUserId = "";
    private static String defaultFullName = "";
    private int textChangeCount = 0;
    /**
     * Public and static, so the value seen by every reader is the one written by the
     * GuestPhoneView built last.
     */
    public static String accountName = "";
    private RelativeLayout countryLayout;
    private ViewFeedImage countryAvatar;
    private TextView countryCodeText;

    public GuestPhoneView(Context context) {
        super(context);

        // A snapshot of the account name at construction time; the close handler uses it later,
        // whatever the session holds by then.
        accountName = UserSession.getInstance().getAccountName();
        parentView = LayoutInflater.from(context).inflate(ResourceHelper
                .getLayoutId("sdk_mobo_guest_input_phone"), null);
        this.addView(parentView);

        headerText = (TextView) parentView.findViewById(ResourceHelper
                .getIdId("welcome_text_header"));

        changeAccountText = (TextView) parentView.findViewById(ResourceHelper
                .getIdId("change_account"));

        phoneInput = (EditText) parentView.findViewById(ResourceHelper
                .getIdId("welcome_input_phone"));

        nextButton = (Button) parentView.findViewById(ResourceHelper
                .getIdId("welcome_bt_next"));

        countryLayout = (RelativeLayout) parentView
                .findViewById(ResourceHelper
                        .getIdId("layout_select_country_code"));
        countryAvatar = (ViewFeedImage) parentView
                .findViewById(ResourceHelper
                        .getIdId("img_contry_avatar_select_code"));
        countryCodeText = (TextView) parentView.findViewById(ResourceHelper
                .getIdId("tv_select_country_code"));

        // The title's placeholder takes the user id, which the next line also bolds.
        headerText.setText(String.format(MoboSDK
                .getInstance()
                .getActivity()
                .getString(ResourceHelper
                        .getStringId("LayerGuestInputPhone_title_mobo")),
                UserSession.getInstance().getUserId()));
        LayerBase.bold(headerText, UserSession.getInstance().getUserId());

        nextButton.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        ((ImageView) parentView.findViewById(
                ResourceHelper.getIdId("header_close_imageview")))
                .setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        // With the prefix feature off only the selector is hidden: the avatar and prefix below are
        // still filled in, and Next still sends the stored country's prefix.
        if (!GuiManager2.getInstance().isPrefixCountryCodeEnabled())
            countryLayout.setVisibility(View.GONE);

        countryAvatar.setImageUrl(ModelInformation.getInstance().getCountry()
                .getAvatar());

        // Shows the prefix in brackets, so a prefix of 44 reads (+44).
        countryCodeText.setText("(+"
                + ModelInformation.getInstance().getCountry().getPrefix() + ")");

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
                // Incremented on every edit, so a value above 1 means a format pass is already
                // waiting.
                textChangeCount++;
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // For example, a paste counts 1 and schedules one pass; keys typed in the next 700
                // ms raise the count but add no pass, and that single pass formats whatever the
                // field holds when it runs.
                if (textChangeCount == 1) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LayerBase.formatEditText(phoneInput, editable
                                    .toString());
                            // Reset after formatting, so a text change made by the format call
                            // itself cannot start another pass.
                            textChangeCount = 0;
                            phoneInput.setSelection(phoneInput.getText()
                                    .length());
                        }
                    }, 700);
                }
            }
        });
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Tags 107 and 122 are handled here; any other tag reaches only the base class.
        super.handleResponse(response);
        switch (response.getTag()) {
        case 107: {
            // Set for every 107 reply, error codes included, before the code is checked.
            UserSession.getInstance().setPhone(phoneInput.getText().toString());
            // Codes 500030, 500031 and 500032 all lead to the same ActivePhoneLayer screen.
            if ("500030".equals(response.getMessage().getCode())) {
                GuiManager2.getInstance().showDialog(
                        new ActivePhoneLayer(this.getContext()));
            } else if ("500031".equals(response.getMessage().getCode())) {
                GuiManager2.getInstance().showDialog(
                        new ActivePhoneLayer(this.getContext()));
            } else if ("500032".equals(response.getMessage().getCode())) {
                GuiManager2.getInstance().showDialog(
                        new ActivePhoneLayer(this.getContext()));
            } else {
                final String title = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_title"));
                final String leftButton = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_button"));
                final ConfirmDialog dialog = new ConfirmDialog(MoboSDK
                        .getInstance().getActivity(), title, response.getMessage()
                        .getMessage(), leftButton, this);
                // Tag -1 falls into the dismiss-only branch of onDialogButtonClick.
                dialog.tag = -1;
                dialog.show();
            }
            break;
        }
        case 122: {
            // Code 500063: the number belongs to another account, and its details go into the
            // static ActivePhoneInvalidLayer.accountData for the later account switch.
            if ("500063".equals(response.getMessage().getCode())) {
                ActivePhoneInvalidLayer.accountData = response.getMessage()
                        .getDataObject(ModelCheckPhone.class);
                UserSession.getInstance().setPhone(phoneInput.getText().toString());

                String phone = phoneInput.getText().toString();
                final String title = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActivePhone_dialog_phone_used_title"));
                final String leftButton = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActivePhone_dialog_phone_used_left_button"));
                final String rightButton = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActivePhone_dialog_phone_used_right_button"));
                final String account = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerGuestInputPhone_MoboId"));
                // Both placeholders of this template receive the account name.
                final String content = String
                        .format(getResources()
                                .getString(
                                        ResourceHelper
                                                .getStringId("LayerActivePhone_dialog_phone_used_content_map_account")),
                                UserSession.getInstance().getAccountName(), UserSession.getInstance()
                                        .getAccountName());
                // The right and left labels are passed in swapped order, so button indices in
                // onDialogButtonClick follow that order.
                final ConfirmDialog dialog = new ConfirmDialog(MoboSDK
                        .getInstance().getActivity(), title, content,
                        rightButton, leftButton, this);
                // Strings handed to bold: the phone, the user id, the right-button label and the
                // MoboId label.
                String[] args = new String[4];
                args[0] = phone;
                args[1] = UserSession.getInstance().getUserId();
                args[2] = rightButton;
                args[3] = account;
                if (dialog.contentText != null)
                    LayerBase.bold(dialog.contentText, args);
                // Tag 0 leads to the confirm-again step in onDialogButtonClick.
                dialog.tag = 0;
                dialog.show();
            } else if ("500064".equals(response.getMessage().getCode())) {
                // Code 500064 keeps the number and goes straight to ActivePhoneLayer.
                UserSession.getInstance().setPhone(phoneInput.getText().toString());
                GuiManager2.getInstance().showDialog(
                        new ActivePhoneLayer(this.getContext()));
            } else if ("500062".equals(response.getMessage().getCode())) {
                // Code 500062 stores the account data as 500063 does, but shows a dialog tagged 3,
                // whose confirm path keeps the current access token.
                ActivePhoneInvalidLayer.accountData = response.getMessage()
                        .getDataObject(ModelCheckPhone.class);
                UserSession.getInstance().setPhone(phoneInput.getText().toString());

                String title = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_title"));
                String leftButton = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActivePhone_dialog_phone_used_left_button"));
                String rightButton = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActivePhoneInvalid_dialog_change_account_button_left"));
                String message = String
                        .format(getResources()
                                .getString(
                                        ResourceHelper
                                                .getStringId("error_dialog_map_account")),
                                UserSession.getInstance().getAccountName());
                // The labels again go right before left; onDialogButtonClick handles tag 3, where
                // button 1 switches the account.
                final ConfirmDialog dialog = new ConfirmDialog(MoboSDK
                        .getInstance().getActivity(), title, message,
                        rightButton, leftButton, this);
                dialog.tag = 3;
                dialog.show();
            } else {
                final String title = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_title"));
                final String leftButton = getResources().getString(
                        ResourceHelper.getStringId("error_dialog_button"));
                final ConfirmDialog dialog = new ConfirmDialog(MoboSDK
                        .getInstance().getActivity(), title, response.getMessage()
                        .getMessage(), leftButton, this);
                // Tags -1 and -2 are the error dialogs; their single button only closes them.
                dialog.tag = -2;
                dialog.show();

            }
            break;
        }
        }
    }

    @Override
    public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button) {
        // The tags form a chain: 0 opens a tag-2 confirmation, 2 and 3 switch accounts, -1 and -2
        // only dismiss, and any other tag takes the last branch.
        if (dialog.tag == 0) {
            // Only button 1 continues the flow; any other button does nothing in this branch.
            if (button == 1) {
                String title = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActiveAccount_dialog_change_account_title"));
                String leftButton = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActiveAccount_dialog_change_account_left_button"));
                String rightButton = getResources()
                        .getString(
                                ResourceHelper
                                        .getStringId("LayerActiveAccount_dialog_change_account_right_button"));
                // The confirm text names the account and then the user id, and only the account
                // name is bolded.
                String content = String
                        .format(getResources()
                                .getString(
                                        ResourceHelper
                                                .getStringId("LayerActivePhone_dialog_phone_used_content_map_account_confirm")),
                                UserSession.getInstance().getAccountName(), UserSession.getInstance()
                                        .getUserId());

                ConfirmDialog accountDialog = new ConfirmDialog(MoboSDK
                        .getInstance().getActivity(), title, content,
                        leftButton, rightButton, this);
                LayerBase.bold(accountDialog.contentText, UserSession.getInstance().getAccountName());
                accountDialog.tag = 2;
                accountDialog.show();
            }
        } else if (dialog.tag == 2) {
            // Declining only sets a flag on MEUtil and leaves the session unchanged.
            if (button == 0) {
                MEUtil.accountChangeDeclined = true;
            } else {
                // Confirming logs out and empties the token, then takes the id and name from
                // accountData. A null or empty moboId keeps the current user id, and a null name
                // is written back into accountData as empty before use.
                MEUtil.logout();
                UserSession.getInstance().setAccessToken("");
                UserSession.getInstance().setAccountSwitched(true);
                if (ActivePhoneInvalidLayer.accountData != null) {
                    if (ActivePhoneInvalidLayer.accountData.getMoboId() != null && !"".equals(ActivePhoneInvalidLayer.accountData.getMoboId()))
                        UserSession.getInstance().setUserId(
                            ActivePhoneInvalidLayer.accountData.getMoboId());
                    if (ActivePhoneInvalidLayer.accountData.getFullname() == null)
                        ActivePhoneInvalidLayer.accountData.setFullname("");
                    UserSession.getInstance().setFullname(
                            ActivePhoneInvalidLayer.accountData.getFullname());
                }
                // Saved whether or not accountData was present.
                UserSession.getInstance().save();
                // If showing WelcomeView throws, the login-form flag and the logout listener are
                // skipped; the inner try keeps a listener failure from reaching the outer catch.
                try {
                    GuiManager2.getInstance().showDialog(
                            new WelcomeView(this.getContext()));
                    MoboSDK.getInstance().setIsShowLoginForm(false);
                    try {
                        MoboSDK.getInstance().getOnLoginListener()
                                .onLogoutListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (dialog.tag == 3) {
            // Follows the tag-2 switch, except that the token from before the logout is put back
            // and marked as restored.
            if (button == 1) {
                // Keep the current access token across the logout
                String token = UserSession.getInstance().getAccessToken();
                MEUtil.logout();
                UserSession.getInstance().setAccessToken(token);
                // This flag stays true only until the next accepted tap, because onClick sets it
                // back to false.
                UserSession.getInstance().setTokenRestored(true);
                UserSession.getInstance().setAccountSwitched(true);
                if (ActivePhoneInvalidLayer.accountData != null) {
                    if (ActivePhoneInvalidLayer.accountData.getMoboId() != null && !"".equals(ActivePhoneInvalidLayer.accountData.getMoboId()))
                        UserSession.getInstance().setUserId(
                            ActivePhoneInvalidLayer.accountData.getMoboId());
                    if (ActivePhoneInvalidLayer.accountData.getFullname() == null)
                        ActivePhoneInvalidLayer.accountData.setFullname("");
                    UserSession.getInstance().setFullname(
                            ActivePhoneInvalidLayer.accountData.getFullname());
                }
                UserSession.getInstance().save();
                try {
                    GuiManager2.getInstance().showDialog(
                            new WelcomeView(this.getContext()));
                    MoboSDK.getInstance().setIsShowLoginForm(false);
                    try {
                        MoboSDK.getInstance().getOnLoginListener()
                                .onLogoutListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (dialog.tag == -1 || dialog.tag == -2) {
            dialog.dismiss();
        } else {
            // Any other tag: button 0 logs out and resets the session to the typed phone with an
            // empty token, then saves it and shows WelcomeView.
            if (button == 0) {
                MEUtil.logout();
                UserSession.getInstance().setPhone(phoneInput.getText().toString());
                UserSession.getInstance().setUserId(defaultUserId);
                UserSession.getInstance().setAccessToken("");
                UserSession.getInstance().setFullname(defaultFullName);
                UserSession.getInstance().setAccountSwitched(true);
                UserSession.getInstance().save();
                try {
                    GuiManager2.getInstance().showDialog(
                            new WelcomeView(this.getContext()));
                    try {
                        MoboSDK.getInstance().getOnLoginListener()
                                .onLogoutListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The base handler runs first on every tap, double clicks included.
        super.onClick(v);

        // Ignore double click
        isBusy = MEUtil.isDoubleClick();

        if (!isBusy) {
            // Every accepted tap clears the restored-token flag that the tag-3 path sets.
            UserSession.getInstance().setTokenRestored(false);
            if (v.getId() == ResourceHelper
                    .getIdId("layout_select_country_code")) {
                GuiManager2.getInstance().showDialog(
                        new CountrySelectView(MoboSDK.getInstance()
                                .getActivity(), 1));
            } else if (v.getId() == ResourceHelper.getIdId("welcome_bt_next")) {
                // Check the entered phone number
                ApiClient.setPrefix(ModelInformation.getInstance().getCountry().getPrefix());
                // An empty field is sent as well, and the prefix is set on ApiClient statically
                // just before the call.
                ApiClient.getInstance().checkPhone(phoneInput.getText().toString(),
                            UserSession.getInstance().getAccessToken(),
                            new ResultListener<String>() {
                                @Override
                                public void onSuccess(String json) {
                                    // Delivered as tag 122 to the current dialog, so if this layer
                                    // has been replaced by the time the reply arrives, the new
                                    // dialog receives it.
                                    GuiManager2
                                            .getInstance()
                                            .getCurrentDialog()
                                            .handleResponse(
                                                    new ResponseEvent(
                                                            122,
                                                            Message.GSON
                                                                    .fromJson(
                                                                            json,
                                                                            Message.class)));
                                }

                                @Override
                                public void onFail(String arg0) {
                                    // A failure is only logged, with no message to the user.
                                    Logger2.getInstance().error("LayerGuestInputPhone",
                                                    "Check phone error: " + arg0);
                                }
                            });
            } else if (v.getId() == ResourceHelper.getIdId("change_account")) {
                // Logs out first; a string-resource flag then decides whether the dialog simply
                // closes or LoginPhoneView is shown, and the logout listener runs in both cases
                // unless an earlier step throws.
                MEUtil.logout();
                try {
                    // parseBoolean returns true only for the text true, in any letter case, so any
                    // other value of the flag shows LoginPhoneView.
                    if (Boolean.parseBoolean(MoboSDK
                            .getInstance()
                            .getActivity()
                            .getString(
                                    ResourceHelper
                                            .getStringId("sdk_mobo_logout_without_form_flag")))) {
                        GuiManager2.getInstance().hideDialog();
                    } else {
                        GuiManager2.getInstance().showDialog(
                                new LoginPhoneView(this.getContext()));
                    }
                    MoboSDK.getInstance().getOnLoginListener()
                            .onLogoutListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == ResourceHelper
                    .getIdId("header_close_imageview")) {

                // The phone holds the account name only while closeButtonPressed runs; afterwards
                // it is replaced by the number stored under mobo_sdk_phone_number in Preference.
                UserSession.getInstance().setPhone(accountName);

                this.closeButtonPressed();

                String phone = Preference.getInstance().get(
                        "mobo_sdk_phone_number");
                UserSession.getInstance().setPhone(phone);
            }
        }
    }
}
