/*
 * Builds the login screen: a phone field with a saved-account dropdown, a language toggle, country
 * flags, a one-way policy checkbox, and buttons for phone, Facebook, Google and guest login. Each
 * login tap is first dropped if it is a double click, then gated by policyAccepted, and then sent
 * through ApiClient. Phone and guest replies are wrapped in a ResponseEvent tagged 100 or 120 and
 * handed to GuiManager2's current dialog, while the saved-account list comes back to this instance
 * as tag 111. handleResponse and the Facebook and Google authorize methods fill the UserSession
 * singleton, save it and switch screens through GuiManager2. A guest reply that needs confirmation
 * is held in static pending fields until onDialogButtonClick applies them.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.me.utils.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.facebook.FacebookLoginHelper;
import vn.lanbevan.mobo.data.LoginData;
import vn.lanbevan.mobo.data.ModelAccountTrial;
import vn.lanbevan.mobo.data.ModelAuthorizeFacebook;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.ModelRequestInfo;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.showlogwindown.ShowLogController;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.PhoneInfo;
import vn.lanbevan.mobo.util.PrefsStore;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.dialog.DeviceInfoDialog;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.mobo.view.uis.ViewFeedImage;
import vn.lanbevan.sdk.google.GoogleConnectCallback;
import vn.lanbevan.sdk.google.GoogleLoginCallback;
import vn.lanbevan.sdk.google.GoogleProfile;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

/**
 * Implements ConfirmDialog.DialogListener so that confirm and error dialogs report button taps to
 * onDialogButtonClick; only dialogs tagged 1 lead to any action there.
 */
public class LoginPhoneView extends LayerBase implements ConfirmDialog.DialogListener {
    private Context mContext;
    private Button nextButton;
    private ImageButton facebookButton;
    private TextView loginNowText;
    private EditText phoneEdit;
    /**
     * Saved accounts from the tag 111 reply. Rows of accountListView map to it by position, and it
     * can become null if that reply carries no data, which the clear button checks before using
     * it.
     */
    private List<ModelAccountTrial> accountList;
    private ListView accountListView;
    private ImageView clearIcon;
    private RelativeLayout clearLayout;
    private LinearLayout phoneListLayout;
    private RelativeLayout countryLayout;
    private ListView countryListView;
    private ImageView countryAvatar;
    private ViewFeedImage selectedCodeAvatar;
    private TextView countryCodeText;
    private ImageView arrowIcon;
    private RelativeLayout countryToggle;
    private LanguageAdapter languageAdapter;
    private RelativeLayout languageLayout;
    private RelativeLayout countryCodeLayout;
    private TextView countryNameText;
    /**
     * Row of accountList picked from the dropdown, or -1 when the field's own text should be sent.
     * A row click sets it; a Next login or edited text clears it.
     */
    private int selectedAccountIndex;
    /**
     * Phone of the picked row with its spaces removed, compared with the field in afterTextChanged
     * to tell whether the pick still matches what is shown.
     */
    private String selectedAccountText;
    private ImageButton googleButton;
    private LinearLayout policyCheckLayout;
    private ImageView policyCheckIcon;
    private TextView policyText;
    /**
     * Set to true by the checkbox or by the policy dialog's accept button, and never set back to
     * false on this instance; every login path checks it.
     */
    private boolean policyAccepted;

    /**
     * Builds the view tree, wires the listeners, starts the saved-account request and restores the
     * language, country and last phone. The findViewById calls rely on parentView having been
     * inflated and added first.
     */
    public LoginPhoneView(Context context) {
        super(context);

        // Starts empty so the clear button's size check works before the tag 111 reply arrives.
        this.accountList = new ArrayList();
        this.textChangeCount = 0;
        hasInputText = false;
        mContext = context;
        policyAccepted = false;
        // Layout, view, string and drawable ids are all resolved by resource name through
        // ResourceHelper.
        parentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sdk_mobo_login"), null);
        addView(parentView);
        nextButton = (Button) parentView.findViewById(ResourceHelper.getIdId("well_come_bt_next"));
        accountListView = (ListView) parentView.findViewById(ResourceHelper.getIdId("listView1"));
        nextButton.setOnClickListener(this);

        phoneEdit = (EditText) parentView.findViewById(ResourceHelper.getIdId("well_come_ed_phone"));
        clearIcon = (ImageView) parentView.findViewById(ResourceHelper.getIdId("well_come_bt_clear"));
        clearLayout = (RelativeLayout) parentView.findViewById(ResourceHelper.getIdId("well_come_bt_clear_layout"));
        facebookButton = (ImageButton) parentView.findViewById(ResourceHelper.getIdId("login_facebook_connect"));
        loginNowText = (TextView) parentView.findViewById(ResourceHelper.getIdId("login_now"));
        phoneListLayout = (LinearLayout) parentView.findViewById(ResourceHelper.getIdId("input_phone_list_layout"));
        countryLayout = (RelativeLayout) parentView.findViewById(ResourceHelper.getIdId("re_country_layout"));
        countryListView = (ListView) parentView.findViewById(ResourceHelper.getIdId("list_country"));
        countryAvatar = (ImageView) parentView.findViewById(ResourceHelper.getIdId("img_contry_avatar"));
        selectedCodeAvatar = (ViewFeedImage) parentView.findViewById(ResourceHelper.getIdId("img_contry_avatar_select_code"));
        countryCodeText = (TextView) parentView.findViewById(ResourceHelper.getIdId("tv_select_country_code"));
        arrowIcon = (ImageView) parentView.findViewById(ResourceHelper.getIdId("img_arrow_down"));
        countryToggle = (RelativeLayout) parentView.findViewById(ResourceHelper.getIdId("re_layout_select_language"));
        countryCodeLayout = (RelativeLayout) parentView.findViewById(ResourceHelper.getIdId("layout_select_country_code"));
        languageLayout = (RelativeLayout) parentView.findViewById(ResourceHelper.getIdId("re_layout_select_language_with_text"));
        countryNameText = (TextView) parentView.findViewById(ResourceHelper.getIdId("tv_country_name"));
        googleButton = (ImageButton) parentView.findViewById(ResourceHelper.getIdId("login_btn_gplus"));
        policyText = (TextView) parentView.findViewById(ResourceHelper.getIdId("mobo_login_tv_policy_agreement"));
        policyCheckIcon = (ImageView) parentView.findViewById(ResourceHelper.getIdId("mobo_login_iv_policy_checker"));
        policyCheckLayout = (LinearLayout) parentView.findViewById(ResourceHelper.getIdId("mobo_login_ll_policy_checker"));

        languageLayout.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        loginNowText.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);

        googleButton = (ImageButton) parentView.findViewById(ResourceHelper.getIdId("login_btn_gplus"));
        googleButton.setOnClickListener(this);

        // The country-code row starts hidden on this screen.
        countryCodeLayout.setVisibility(View.GONE);
        // Adapter positions serve as language codes: the country list passes a position to
        // setLanguage2, and the code from getLanguageCode picks the selected position below.
        languageAdapter = new LanguageAdapter(MoboSDK.getInstance().getActivity());
        countryListView.setAdapter(languageAdapter);
        selectedAccountIndex = -1;

        // The call is asynchronous. The reply returns through handleResponse with tag 111 and
        // fills the dropdown later, so the list can be empty just after the screen opens.
        getListPhone();
        int saveLang = GuiManager2.getInstance().getLanguageCode();
        setCountryNameText(saveLang);

        // Skipped when the saved code is not below the adapter count; the flags and prefix text
        // then keep their layout defaults. Example: code 1 with two rows marks row 1 selected and
        // row 0 unselected.
        if (saveLang < languageAdapter.getCount()) {
            for (int i = 0; i < languageAdapter.getCount(); i++) {
                if (i == saveLang) {
                    languageAdapter.setSelected(i, true);
                } else {
                    languageAdapter.setSelected(i, false);
                }
            }
            languageAdapter.notifyDataSetChanged();
            // getItem returns the row's drawable id boxed as an Integer. The same image goes to
            // both flags, and the country-code flag is then also given the current country's
            // avatar URL.
            int resID = (Integer) languageAdapter.getItem(saveLang);
            countryAvatar.setImageResource(resID);
            selectedCodeAvatar.setImageResource(resID);
            selectedCodeAvatar.setImageUrl(ModelInformation.getInstance().getCountry().getAvatar());
            // Shows the dialling prefix in brackets; a prefix of 44 shows as (+44).
            countryCodeText.setText("(+" + ModelInformation.getInstance().getCountry().getPrefix() + ")");
        }

        // Prefills the last phone from UserSession. The selection is set both before and after
        // formatEditText so the cursor ends at the raw number's length.
        if (UserSession.getInstance().getPhone() != null && !"".equals(UserSession.getInstance().getPhone())) {
            phoneEdit.setText(UserSession.getInstance().getPhone());
            phoneEdit.setSelection(UserSession.getInstance().getPhone().length());
            formatEditText(phoneEdit, UserSession.getInstance().getPhone());
            phoneEdit.setSelection(UserSession.getInstance().getPhone().length());
        }
        MEUtil.applyFontToViews(parentView);

        countryToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap hides an open country list and opens a hidden one,
                // swapping the arrow icon to match.
                if (countryLayout.getVisibility() == View.VISIBLE) {
                    countryLayout.setVisibility(View.GONE);
                    arrowIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
                    return;
                }
                countryLayout.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowup"));
            }
        });

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position becomes the language code, and a new LoginPhoneView is shown so
                // every string is loaded again in that language.
                GuiManager2.getInstance().setLanguage2(position);
                GuiManager2.getInstance().showDialog(new LoginPhoneView(MoboSDK.getInstance().getActivity()));
            }
        });

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The number is read from the row's own header view rather than from accountList,
                // so the field gets exactly what the row displays.
                TextView phoneText = (TextView) view.findViewById(ResourceHelper.getIdId("well_come_text_header"));
                String phone = phoneText.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    phoneEdit.setText(phone);
                    // position indexes accountList because the AccountAdapter was built from that
                    // list in the tag 111 branch.
                    selectedAccountIndex = position;
                    selectedAccountText = phone.replace(" ", "");
                    // The click goes through onClick, so the double-click guard and the policy
                    // check both still apply. If the policy is not accepted, the index stays set
                    // until a later Next click succeeds or the field gets other text.
                    nextButton.performClick();
                }
                // Runs for rows with empty text too, so even a blank row closes the dropdown and
                // brings back Next.
                phoneListLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
            }
        });


        // The field starts empty, so the button first acts as the dropdown toggle rather than as a
        // clear button.
        clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
        // Keeps the button icon, hasInputText, the dropdown's visibility and the picked account in
        // step with the field, and schedules one reformat for each burst of typing.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
                // Text other than the picked row's (spaces aside, which the reformat drops) ends
                // the pick, so Next sends what the field shows.
                if (selectedAccountIndex != -1 && !phoneEdit.getText().toString().replace(" ", "").equals(selectedAccountText)) {
                    selectedAccountIndex = -1;
                }
                if (editable != null) {
                    // An emptied field (keyboard or clear button) brings back the dropdown icon,
                    // so the button opens the saved-account list again.
                    if (phoneEdit.getText().toString().length() == 0) {
                        clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
                        hasInputText = false;
                    }
                    // Any text hides the dropdown, brings back Next, and sets hasInputText so the
                    // button clears the field instead of toggling the list.
                    if (phoneEdit.getText().length() > 0) {
                        clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_input_delete"));
                        phoneListLayout.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                        hasInputText = true;
                    }
                    // Reformat the number once, shortly after the first change; an emptied field
                    // needs none
                    if (textChangeCount == 1 && editable.length() > 0) {
                        // Example: three quick keystrokes raise textChangeCount to 1, 2 and 3, and
                        // only the first schedules this task. After 700 ms the task formats the
                        // field and resets the count to 0, so the next burst schedules again.
                        // editable.toString() is called when the task runs, not when it is
                        // scheduled.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                formatEditText(phoneEdit, editable.toString());
                                textChangeCount = 0;
                            }
                        }, 700);
                    }
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Counts every change, including those made by code through setText. This count
                // drives the once-per-burst check in afterTextChanged.
                textChangeCount++;
                if (arg0 == null || "".equals(arg0)) {
                    clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
                }
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        // The agreement string resource holds HTML. Its links become URLSpan objects, which
        // makeLinkClickable swaps for handlers that open the terms page.
        Spanned sp = Html.fromHtml(MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("mobo_policy_agreement")));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sp);
        URLSpan[] urls = strBuilder.getSpans(0, sp.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan objects; without
        // it the links are shown but do nothing.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(strBuilder);

        // Tapping only ever checks the box; nothing on this screen unchecks it.
        policyCheckLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                policyCheckIcon.setImageResource(ResourceHelper.getDrawableId("input_checked"));
                policyAccepted = true;
            }
        });
    }

    // Replaces a link in the policy text with one that opens the terms page in a full screen web view
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        CharSequence content = strBuilder.subSequence(start, end);
        final String text = content.toString();

        // Start, end and flags are read before the swap so that the new span covers the same
        // characters with the same span behaviour.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // The original link target is only tested for being non-empty. The page actually
                // opened is built from ModelRequestInfo's version, app name and language.
                if (span.getURL() != null && !span.getURL().isEmpty()) {
                    String url = "http://terms.example/dieu-khoan-su-dung?platform=android&version=" + ModelRequestInfo.getInstance().getVersion()
                            + "&app=" + ModelRequestInfo.getInstance().getAppName()
                            + "&lang=" + ModelRequestInfo.getInstance().getLanguage();
                    Utilities.openFullScreenWebview(url);
                }

            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed so that only the ClickableSpan responds to taps on that range.
        strBuilder.removeSpan(span);
    }

    /**
     * Static, so network callbacks can show an error without holding a view. runOnUiThread lets it
     * be called from any thread. The title and button come from string resources, and the body is
     * the server message.
     */
    public static void showErrorDialog(final String message) {
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                String title = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                String ok = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                GuiManager2.getInstance().showOKDialog(message, title, ok);
            }
        });
    }

    /**
     * Sends the Facebook token to the server, and the reply code picks the next screen. Failures
     * are only logged, so the user stays on this screen without a message.
     */
    private void authorizeFacebook(String accessToken) {
        Logger2.getInstance().debug("LayerInputPhone", "~~> Facebook accesstoken received");
        ApiClient.getInstance().authorizeFacebook(accessToken, new ResultListener<String>() {
            public void onFail(String s) {
                Logger2.getInstance().error("LayerInputPhone", "Authorize Facebook error: " + s);
            }

            public void onSuccess(String s) {
                Message msg = Message.fromJson(s, Message.class);
                String code = msg.getCode();
                // Code 500013 means the reply carries an account. It is copied into UserSession,
                // marked as Facebook-connected and saved before WelcomeMessageLoader opens.
                if (code.equals("500013")) {
                    ModelAuthorizeFacebook moboInfo = msg.getDataObject(ModelAuthorizeFacebook.class);
                    UserSession.getInstance().setAccessToken(moboInfo.getAccessToken());
                    UserSession.getInstance().setFullname(moboInfo.getFullname());
                    UserSession.getInstance().setPhone(moboInfo.getPhone());
                    UserSession.getInstance().setUserId(moboInfo.getMoboId());
                    UserSession.getInstance().setActive(moboInfo.isActive());
                    UserSession.getInstance().setLevel(moboInfo.getLevel());
                    ModelLevel.getInstance().setLevel(moboInfo.getLevel());
                    UserSession.getInstance().setFacebookConnected(true);
                    UserSession.getInstance().save();
                    String fbPhone = moboInfo.getFullname();
                    if (fbPhone == null || "".equals(fbPhone)) {
                        fbPhone = moboInfo.getMoboId();
                    }
                    MEUtil.facebookLoggedIn = true;
                    GuiManager2.getInstance().showDialog(new WelcomeMessageLoader(MoboSDK.getInstance().getActivity()));
                } else if (code.equals("500014")) {
                    GuiManager2.getInstance().showDialog(new FacebookInputPhoneLayer(MoboSDK.getInstance().getActivity()));
                } else if (code.equals("500015")) {
                } else {
                    LoginPhoneView.showErrorDialog(msg.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as authorizeFacebook, for a Google token. Code 500025 fills and saves the session,
     * 500026 opens FacebookPhoneView, and other codes show the server message. The reply uses the
     * ModelAuthorizeFacebook shape, and a reply that parses to null is dropped.
     */
    private void authorizeGoogle(String s) {
        ApiClient.getInstance().authorizeGoogle(s, new ResultListener<String>() {
            public void onFail(String s) {
                Logger2.getInstance().error("LayerInputPhone", "Authorize Google error: " + s);
            }

            public void onSuccess(String response_string) {
                Message msg = Message.fromJson(response_string, Message.class);
                if (msg != null) {
                    if ("500025".equals(msg.getCode())) {
                        ModelAuthorizeFacebook moboInfo = msg.getDataObject(ModelAuthorizeFacebook.class);
                        UserSession.getInstance().setAccessToken(moboInfo.getAccessToken());
                        UserSession.getInstance().setFullname(moboInfo.getFullname());
                        UserSession.getInstance().setPhone(moboInfo.getPhone());
                        UserSession.getInstance().setUserId(moboInfo.getMoboId());
                        UserSession.getInstance().setActive(moboInfo.isActive());
                        UserSession.getInstance().setLevel(moboInfo.getLevel());
                        ModelLevel.getInstance().setLevel(moboInfo.getLevel());
                        UserSession.getInstance().setGoogleLogin(true);
                        UserSession.getInstance().save();
                        MEUtil.googleLoggedIn = true;
                        GuiManager2.getInstance().showDialog(new WelcomeMessageLoader(MoboSDK.getInstance().getActivity()));
                    } else if ("500026".equals(msg.getCode())) {
                        GuiManager2.getInstance().showDialog(new FacebookPhoneView(MoboSDK.getInstance().getActivity()));
                    } else {
                        LoginPhoneView.showErrorDialog(msg.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Shown when a login control is used before the policy is accepted. Accept does the same as
     * the checkbox but does not repeat the action, so the user must tap the login control again.
     */
    private void showPolicyRequiredDialog() {
        GuiManager2.getInstance().ShowActionDiaLog(MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("common_title_report")), MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("mobo_policy_checking_required")), MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("mobo_policy_accept")), MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("common_title_cancel")), new OnClickListener() {
            public void onClick(View arg0) {
                GuiManager2.dialog.dismiss();
                policyCheckIcon.setImageResource(ResourceHelper.getDrawableId("input_checked"));
                policyAccepted = true;
            }
        }, new OnClickListener() {
            public void onClick(View arg0) {
                GuiManager2.dialog.dismiss();
            }
        });
    }

    /**
     * Two labels only: code 0 shows EN, and any other code, such as 1 or 2, shows VI. Nothing is
     * done if the layout has no country-name view.
     */
    private void setCountryNameText(int lang) {
        if (countryNameText != null) {
            if (lang == 0) {
                countryNameText.setText("EN");
            } else {
                countryNameText.setText("VI");
            }
        }
    }

    /**
     * Dispatches replies by tag: 100 for phone login, 111 for the saved-account list and 120 for
     * guest registration. The base class sees every event first, and other tags stop there.
     */
    @Override
    public void handleResponse(ResponseEvent event) {
        super.handleResponse(event);
        LoginData data;
        Type listType;
        switch (event.getTag()) {
            case 100:
                data = new LoginData();
                // The session is wiped before any branch runs, so a multi-account or error reply
                // also leaves no earlier user in UserSession.
                UserSession.getInstance().clear();
                // Code 500020: the phone is stored in the session and in Preference, the session
                // is saved as not active, and WelcomeMessageLoader opens.
                if ("500020".equals(event.getMessage().getCode())) {
                    UserSession.getInstance().setPhone(this.phoneEdit.getText().toString());
                    Preference.getInstance().save("mobo_sdk_phone_number", this.phoneEdit.getText().toString());
                    data = event.getMessage().getDataObject(LoginData.class);
                    if (data.getMoboId() != null && !"".equals(data.getMoboId())) {
                        UserSession.getInstance().setUserId(data.getMoboId());
                    }
                    if (!(data.getToken() == null || "".equals(data.getToken()))) {
                        UserSession.getInstance().setAccessToken(data.getToken());
                    }
                    UserSession.getInstance().setActive(false);
                    UserSession.getInstance().save();
                    GuiManager2.getInstance().showDialog(new WelcomeMessageLoader(getContext()));
                    return;
                } else if ("100".equals(event.getMessage().getCode())) {
                    UserSession.getInstance().setPhone(this.phoneEdit.getText().toString());
                    Preference.getInstance().save("mobo_sdk_phone_number", this.phoneEdit.getText().toString());
                    data = event.getMessage().getDataObject(LoginData.class);
                    if (data.getMoboId() != null && !"".equals(data.getMoboId())) {
                        UserSession.getInstance().setUserId(data.getMoboId());
                    }
                    if (!(data.getFullname() == null || "".equals(data.getFullname()))) {
                        UserSession.getInstance().setFullname(data.getFullname());
                    }
                    // As for 500020, the token is copied only when the reply carries one; without
                    // it the value is whatever clear() leaves.
                    if (!(data.getToken() == null || "".equals(data.getToken()))) {
                        UserSession.getInstance().setAccessToken(data.getToken());
                    }
                    // Must come after the id and token setters above, because it reads both values
                    // back from UserSession.
                    MoboSDK.getInstance().setJsonForPaymentCallback(UserSession.getInstance().getAccessToken(), UserSession.getInstance().getUserId());
                    UserSession.getInstance().setActive(true);
                    UserSession.getInstance().save();
                    GuiManager2.getInstance().showDialog(new WelcomeView(getContext()));
                    return;
                } else if ("500029".equals(event.getMessage().getCode())) {
                    // Several accounts share this number: let the user pick one
                    listType = new TypeToken<ArrayList<PhoneEntry>>() {
                    }.getType();
                    // The chosen id comes back through accountSelectListener, which logs in again
                    // and is answered as tag 100. The session has already been cleared above.
                    new MultiAccountDialog(mContext, event.getMessage().getDataObject(listType), this.accountSelectListener).show();
                    return;
                } else {
                    // Any other code shows the server message in a single-button ConfirmDialog
                    // tagged -1, whose taps onDialogButtonClick ignores.
                    String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                    String button = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                    ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, event.getMessage().getMessage(), button, this);
                    dialog.tag = -1;
                    dialog.show();
                    return;
                }
            case 111:
                Log.w("LayerInputPhone", "API_ME_GET_ACCOUNT_TRIAL");
                // Only code 700010 replaces accountList, so a null message or any other code keeps
                // the current list. The adapter is replaced only when the new list is non-empty.
                if (event.getMessage() != null && "700010".equals(event.getMessage().getCode())) {
                    Log.w("LayerInputPhone", "API_ME_GET_ACCOUNT_TRIAL SUCCESS");
                    listType = new TypeToken<List<ModelAccountTrial>>() {
                    }.getType();
                    if (event.getMessage() != null) {
                        Log.w("LayerInputPhone", "MESAGE KH NULL");
                        this.accountList = event.getMessage().getDataObject(listType);
                        if (this.accountList != null && this.accountList.size() > 0) {
                            Log.w("LayerInputPhone", "API_ME_GET_ACCOUNT_TRIAL SUCCESS");
                            this.accountListView.setAdapter(new AccountAdapter(mContext, this.accountList));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 120:
                // Guest code 500020: unlike tag 100, the session is not cleared first. Id and
                // token are set when present, phone and name are emptied, and the session is saved
                // as not active. Preference still stores whatever is in the phone field.
                if ("500020".equals(event.getMessage().getCode())) {
                    System.out.println("======================================");
                    Preference.getInstance().save("mobo_sdk_phone_number", this.phoneEdit.getText().toString());
                    data = event.getMessage().getDataObject(LoginData.class);
                    if (data.getMoboId() != null && !"".equals(data.getMoboId())) {
                        UserSession.getInstance().setUserId(data.getMoboId());
                    }
                    if (!(data.getToken() == null || "".equals(data.getToken()))) {
                        UserSession.getInstance().setAccessToken(data.getToken());
                    }
                    UserSession.getInstance().setPhone("");
                    UserSession.getInstance().setFullname("");
                    UserSession.getInstance().setActive(false);
                    UserSession.getInstance().save();
                    GuiManager2.getInstance().showDialog(new WelcomeMessageLoader(getContext()));
                    return;
                } else if ("500024".equals(event.getMessage().getCode())) {
                    // Keep the account data until the user confirms in the dialog
                    data = event.getMessage().getDataObject(LoginData.class);
                    // Name, id and phone overwrite the pending values only when they are
                    // non-empty, so an empty field keeps the value from an earlier 500024 reply.
                    // The token is always taken, even when it is null.
                    if (data.getFullname() != null && !data.getFullname().isEmpty()) {
                        pendingFullname = data.getFullname();
                    }
                    if (data.getMoboId() != null && !data.getMoboId().isEmpty()) {
                        pendingUserId = data.getMoboId();
                    }
                    if (data.getPhone() != null && !data.getPhone().isEmpty()) {
                        pendingPhone = data.getPhone();
                    }
                    pendingToken = data.getToken();
                    String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                    String cancel = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                    String ok_str = getResources().getString(ResourceHelper.getStringId("error_dialog_button_ok"));
                    // Tag 1 sends the OK button to onDialogButtonClick, where the pending values are
                    // applied. Other dialogs use tag -1, which onDialogButtonClick ignores.
                    ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, event.getMessage().getMessage(), cancel, ok_str, this);
                    dialog.tag = 1;
                    dialog.show();
                    return;
                } else {
                    // Every other guest code shows the server message in a dialog tagged -1.
                    String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                    String button = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
                    ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, event.getMessage().getMessage(), button, this);
                    dialog.tag = -1;
                    dialog.show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Receives the account picked in MultiAccountDialog. An empty id is ignored, -1 reopens a
     * fresh login screen, and any other id is sent as "@" plus the id, the same way Next sends a
     * saved account.
     */
    private ResultListener<String> accountSelectListener = new ResultListener<String>() {
        public void onFail(String s) {
        }

        public void onSuccess(String moboId) {
            if (moboId.length() > 0) {
                if ("-1".equals(moboId)) {
                    GuiManager2.getInstance().showDialog(new LoginPhoneView(mContext));
                    return;
                }
                String phoneNumber = "@" + moboId;
                ApiClient.getInstance().loginByPhone(phoneNumber, new ResultListener<String>() {
                    public void onFail(String s) {
                        Logger2.getInstance().error("LayerInputPhone", "Fail: " + s);
                    }

                    public void onSuccess(String s) {
                        // The reply goes to whatever dialog GuiManager2 is showing at that moment,
                        // as tag 100, so it reaches this handleResponse only if this view is still
                        // current.
                        GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(100, Message.fromJson(s, Message.class)));
                    }
                });
            }
        }
    };
    /**
     * Number of changes since the last reformat; a value of 1 marks the start of a burst of
     * typing.
     */
    private int textChangeCount;
    /**
     * True while the field has text. It decides whether the button clears the field or toggles the
     * saved-account list.
     */
    private boolean hasInputText;
    /**
     * Result of the most recent double-click check in onClick.
     */
    private boolean busy = false;

    /**
     * These fields are static, so values from a 500024 reply live on the class and are read by
     * whichever instance gets the confirm tap.
     */
    private static String pendingUserId;
    private static String pendingPhone;
    private static String pendingFullname;
    private static String pendingToken;

    /**
     * Only the guest confirm dialog (tag 1) leads to any action; taps on dialogs tagged -1 are
     * ignored. The dialog's own tag field is tested, not the tag argument.
     */
    @Override
    public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button) {
        if (dialog.tag == 1) {
            // Button 0 cancels. Any other button activates the session with the pending
            // values, saves it and opens WelcomeView.
            if (button == 0) {
                dialog.dismiss();
            } else {
                UserSession.getInstance().setActive(true);
                UserSession.getInstance().setFullname(pendingFullname);
                UserSession.getInstance().setUserId(pendingUserId);
                UserSession.getInstance().setPhone(pendingPhone);
                UserSession.getInstance().setAccessToken(pendingToken);
                UserSession.getInstance().save();
                GuiManager2.getInstance().showDialog(new WelcomeView(MoboSDK.getInstance().getActivity()));
            }
        }
    }

    /**
     * Gson target for each account in the 500029 reply. The annotations map the JSON keys icon,
     * phone, mobo_id and prefix. The fields are filled by reflection, so the class has only
     * getters.
     */
    public static class PhoneEntry {
        @SerializedName("icon")
        private String icon;
        @SerializedName("phone")
        private String phone;
        @SerializedName("mobo_id")
        private String moboId;
        @SerializedName("prefix")
        private String prefix;

        public String getIcon() {
            return icon;
        }

        public String getMoboID() {
            return moboId;
        }

        public String getPhone() {
            return phone;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * Asks for the saved accounts. On success the reply goes to this instance's handleResponse as
     * tag 111, whereas login replies go to the current dialog. Failures are only logged.
     */
    public void getListPhone() {
        ApiClient.getInstance().getAccountTrial(new ResultListener<String>() {
            public void onFail(String s) {
                Logger2.getInstance().error("LayerInputPhone", "getAccountTrial onFail: " + s);
            }

            public void onSuccess(String s) {
                handleResponse(new ResponseEvent(111, Message.fromJson(s, Message.class)));
            }
        });
    }

    /**
     * Handles every view whose listener is set to this in the constructor. super.onClick runs
     * first, and a tap that MEUtil.isDoubleClick reports as a double click is then dropped
     * entirely.
     */
    public void onClick(View v) {
        // Target language, which stays 1 unless the current code is non-zero. Example: code 0
        // becomes 1, and code 1 or 2 becomes 0.
        int language = 1;
        super.onClick(v);
        busy = MEUtil.isDoubleClick();
        if (!busy) {
            if (v.getId() == ResourceHelper.getIdId("re_layout_select_language_with_text")) {
                // Toggle between the two languages and rebuild the screen
                if (GuiManager2.getInstance().getLanguageCode() != 0) {
                    language = 0;
                }
                GuiManager2.getInstance().setLanguage2(language);
                // The waiting dialog covers the 2 second delay before the rebuilt screen is shown.
                MEUtil.showWaitingDialog();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GuiManager2.getInstance().showDialog(new LoginPhoneView(MoboSDK.getInstance().getActivity()));
                        MEUtil.hideWatingDialog();
                    }
                }, 2000);

            } else if (v.getId() == ResourceHelper.getIdId("layout_select_country_code")) {
                // Opens CountrySelectView through GuiManager2.
                GuiManager2.getInstance().showDialog(new CountrySelectView(MoboSDK.getInstance().getActivity(), 0));
            } else if (v.getId() == ResourceHelper.getIdId("well_come_bt_clear_layout")) {
                // With text, the button clears the field. With an empty field it toggles the
                // saved-account list, and it does nothing when there are no saved accounts.
                if (hasInputText) {
                    phoneEdit.setText("");
                    clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
                    hasInputText = false;
                } else if (this.accountList != null && this.accountList.size() > 0) {
                    // The Next button is hidden while the list is open.
                    if (phoneListLayout.getVisibility() == View.GONE) {
                        phoneListLayout.setVisibility(View.VISIBLE);
                        clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowup"));
                        nextButton.setVisibility(View.GONE);
                    } else {
                        phoneListLayout.setVisibility(View.GONE);
                        clearIcon.setImageResource(ResourceHelper.getDrawableId("sdk_mobo_ico_list_arrowdown"));
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (v.getId() == ResourceHelper.getIdId("well_come_bt_next")) {
                // Without policyAccepted, this branch only shows the policy dialog.
                if (policyAccepted) {
                    // Special inputs switch the MDK channel instead of logging in
                    if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        // These two exact strings write the mdkchannel preference and stop,
                        // without logging in or touching the session.
                        if (phoneEdit.getText().toString().equals("mdk@channel.on")) {
                            PrefsStore.writeString("mdkchannel", "true");
                            Toast.makeText(mContext, "MDK Channel is on", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (phoneEdit.getText().toString().equals("mdk@channel.off")) {
                            PrefsStore.writeString("mdkchannel", "false");
                            Toast.makeText(mContext, "MDK Channel is off", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Every other Next tap clears the Facebook flag before the input is checked.
                    UserSession.getInstance().setFacebookConnected(false);
                    // Special input that shows device and SDK information plus the log window
                    if (phoneEdit.getText().toString().equals("123456789101112")) {
                        // The info text lists device id, channel, push token, language and SDK
                        // version. This input sends no login request and also starts the log
                        // window service.
                        String sdkVersion = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("mobosdk_ver"));
                        String info = "Device id : " + PhoneInfo.getInstance().getDeviceId()
                                + "\nChannel link : " + ModelRequestInfo.getInstance().getChannel()
                                + "\nDevice token : " + PhoneInfo.getInstance().getRegistrationId()
                                + "\nLanguage : " + ModelRequestInfo.getInstance().getLanguage()
                                + "\nSDKVersion : " + sdkVersion;
                        new DeviceInfoDialog(getContext(), info).show();
                        ShowLogController.getInstance().startLogService();
                    } else if (phoneEdit.getText().toString().length() < 1) {
                        // An empty field gets a retry dialog tagged -1 instead of a request.
                        String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
                        String mess = getResources().getString(ResourceHelper.getStringId("LayerInputPhone_dialog_input_phone"));
                        String again = getResources().getString(ResourceHelper.getStringId("error_dialog_button_repeat"));
                        ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, mess, again, this);
                        dialog.tag = -1;
                        dialog.show();
                    } else {
                        // The prefix is set from the current country right before each phone login
                        // request.
                        ApiClient.setPrefix(ModelInformation.getInstance().getCountry().getPrefix());
                        String phone = phoneEdit.getText().toString();
                        // A picked saved account is sent as "@" plus its id instead of the typed
                        // text. The index is reset so the next tap sends the field's text.
                        if (selectedAccountIndex != -1) {
                            phone = "@" + accountList.get(selectedAccountIndex).getMoboId();
                            selectedAccountIndex = -1;
                        }
                        ApiClient.getInstance().loginByPhone(phone, new ResultListener<String>() {
                            public void onFail(String s) {
                                Logger2.getInstance().error("LayerInputPhone", "Fail: " + s);
                            }

                            public void onSuccess(String s) {
                                // As with the multi-account path, the reply goes to the current
                                // dialog as tag 100.
                                GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(100, Message.fromJson(s, Message.class)));
                            }
                        });
                    }
                } else {
                    this.showPolicyRequiredDialog();
                }
            } else if (v.getId() == ResourceHelper.getIdId("login_facebook_connect")) {
                if (this.policyAccepted) {
                    FacebookLoginHelper.logout();
                    FacebookLoginHelper.login(MoboSDK.getInstance().getActivity(), new FacebookCallback() {
                        public void onSuccess(Object result) {
                            handleLoginResult((LoginResult) result);
                        }

                        public void onCancel() {
                            Logger2.getInstance().debug("LayerInputPhone", "Login Facebook cancel");
                        }

                        public void onError(FacebookException e) {
                            Logger2.getInstance().error("LayerInputPhone", "Login Facebook error: " + e.getMessage());
                        }

                        public void handleLoginResult(final LoginResult loginResult) {
                            // After login, a Graph "me" request fetches the user's name and id.
                            // Only when it has no error are the token, name and id stored and the
                            // token sent to authorizeFacebook. A missing field throws
                            // JSONException, which is logged and ends the flow.
                            GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    if (response.getError() == null) {
                                        try {
                                            UserSession.getInstance().setFacebookToken(loginResult.getAccessToken().getToken());
                                            UserSession.getInstance().setFacebookName(object.getString("name"));
                                            UserSession.getInstance().setFacebookId(object.getString("id"));
                                            authorizeFacebook(loginResult.getAccessToken().getToken());
                                        } catch (JSONException e) {
                                            Logger2.getInstance().error("LayerInputPhone", "Parse Json fail: " + e.getMessage());
                                        }
                                    }
                                }
                            }).executeAsync();
                        }
                    });
                } else {
                    this.showPolicyRequiredDialog();
                }
            } else if (v.getId() == ResourceHelper.getIdId("login_now")) {
                if (this.policyAccepted) {
                    // Guest login: the reply is handed to the current dialog as tag 120, where
                    // handleResponse decides between WelcomeMessageLoader, the confirm dialog and
                    // an error.
                    ApiClient.getInstance().registerGuest(new ResultListener<String>() {
                        public void onFail(final String message) {
                            Logger2.getInstance().error("LayerInputPhone", "Register guest error: " + message);
                        }

                        public void onSuccess(final String response) {
                            Log.d("LayerInputPhone", "Result = " + response);
                            GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(120, Message.fromJson(response, Message.class)));
                        }
                    });
                } else {
                    this.showPolicyRequiredDialog();
                }
            } else if (v.getId() == ResourceHelper.getIdId("login_btn_gplus")) {
                if (this.policyAccepted) {
                    MEUtil.googleLoginRequest = 1;
                    // The code connects first and signs in from the connect callback. On success
                    // the token is stored and sent to authorizeGoogle, and an empty token ends the
                    // flow without a message. Profile picture and id are stored only when a
                    // profile is available.
                    MoboSDK.getInstance().getConnectionManager().connect(new GoogleConnectCallback() {
                        public void onResult(Object result) {
                            MoboSDK.getInstance().getConnectionManager().signIn(new GoogleLoginCallback() {
                                public void onFail(Object msg) {
                                    Logger2.getInstance().error("LayerInputPhone", "Login google onFail");
                                }

                                public void onSucceed(Object json) {
                                    String accessToken = MoboSDK.getInstance().getConnectionManager().getAccessToken();
                                    if (!TextUtils.isEmpty(accessToken)) {
                                        GoogleProfile gplusProfile = MoboSDK.getInstance().getConnectionManager().getProfile();
                                        UserSession.getInstance().setGoogleToken(accessToken);
                                        if (gplusProfile != null) {
                                            UserSession.getInstance().setGooglePicture(gplusProfile.picture);
                                            UserSession.getInstance().setGoogleId(gplusProfile.id);
                                        }
                                        LoginPhoneView.this.authorizeGoogle(accessToken);
                                    }
                                }
                            });
                        }
                    });

                } else {
                    this.showPolicyRequiredDialog();
                }
            }
        }
    }
}
