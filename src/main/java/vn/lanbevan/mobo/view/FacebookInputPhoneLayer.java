/*
 * Collects a phone number after a Facebook sign-in and submits it, with the session's access
 * token, to register the account. The constructor inflates the layout, greets the user by Facebook
 * name, fetches the profile picture URL over HTTP and debounces reformatting of the phone field.
 * onClick sends the register request and passes the parsed reply, tagged 103, to GuiManager2's
 * current dialog. handleResponse then either stores the new account and moves on, or opens a
 * ConfirmDialog whose tag selects the branch taken in onDialogButtonClick. The avatar view, the
 * open dialog, the pending name and the pending account are static, so every instance shares them.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.data.AccountData;
import vn.lanbevan.mobo.data.ModelFacebookAvatar;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.zenvenix.lib.HTTPUtils;
import vn.zenvenix.lib.ResultListener;

public class FacebookInputPhoneLayer extends LayerBase implements
		ConfirmDialog.DialogListener {
	/**
	 * Static, so a later instance replaces the reference held for an earlier one; handleResponse
	 * assigns it only for the tag 1 and tag 2 dialogs.
	 */
	private static ConfirmDialog dialog;
	private boolean isDoubleClick = false;
	private TextView title;
	private EditText edPhone;
	private Button bt_next;

	private static ViewCircleImageView avatarImage;

	/**
	 * Counts beforeTextChanged calls since the last reformat. A value of 0 means no reformat is
	 * pending, and the watcher schedules one only when the count reaches 1.
	 */
	private int textChangeCount = 0;

	private RelativeLayout layout_message;
	private ImageView img_customer;

	/**
	 * Runs from the HTTP success callback. It parses the reply as a library Message, reads its
	 * data as ModelFacebookAvatar and stores the URL in UserSession. It then posts the URL to
	 * mHandler with what = 1, so avatarImage is updated from the handler's thread rather than
	 * inside the callback.
	 */
	private void handleFacebookAvatar(String json) {
		ModelFacebookAvatar modelFacebookAvatar = vn.zenvenix.lib.Message.GSON.fromJson(json,
				vn.zenvenix.lib.Message.class).getDataObject(ModelFacebookAvatar.class);

		UserSession.getInstance().setAvatarUrl(modelFacebookAvatar.getUrl());
		Message message = new Message();
		message.what = 1;
		message.obj = modelFacebookAvatar.getUrl();
		mHandler.sendMessage(message);
		return;
	}

	/** This handler is receiver from HTTP Request to load facebook avatar. */
	private static Handler mHandler = new Handler() {
		// Only what = 1 is acted on. It loads the URL into the static avatarImage, which holds the
		// view of the most recently constructed layer.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String url = "";
				try {
					// A non-String obj makes the cast throw and leaves url empty, so the check
					// below skips loading; a null obj skips it too.
					url = (String) msg.obj;
				} catch (Exception e) {
				}

				if (url != null && !url.isEmpty()) {
					avatarImage.setImageUrl(url);
				}

				break;
			}
			default:
				break;
			}
		}
	};

	public FacebookInputPhoneLayer(Context context) {
		super(context);
		LayoutInflater inf = LayoutInflater.from(context);
		parentView = inf.inflate(
				ResourceHelper.getLayoutId("sdk_mobo_facebook_input_phone"),
				null);
		addView(parentView);

		// Every lookup resolves its id by name through ResourceHelper, so the inflated layout must
		// define each of these names.
		bt_next = (Button) parentView
				.findViewById(ResourceHelper.getIdId("well_come_bt_next"));
		edPhone = (EditText) parentView
				.findViewById(ResourceHelper.getIdId("well_come_ed_phone"));
		title = (TextView) parentView
				.findViewById(ResourceHelper.getIdId("well_come_text_header"));
		avatarImage = (ViewCircleImageView) parentView
				.findViewById(ResourceHelper.getIdId("iv_avartar_info"));
		layout_message = (RelativeLayout) parentView
				.findViewById(ResourceHelper.getIdId("mobo_facebook_input_phone_message"));
		img_customer = (ImageView) parentView
				.findViewById(ResourceHelper.getIdId("my_image_custome"));
		bt_next.setOnClickListener(this);
		img_customer.setOnClickListener(this);

		// Show user's name
		String text = title.getText().toString();
		// The header string is a format pattern. A resource such as "Hi %s" with Facebook name "An"
		// becomes "Hi An".
		text = String
				.format(text, UserSession.getInstance().getFacebookName());
		title.setText(text);

		// Load avatar from Facebook
		ResultListener<String> resultListener = new ResultListener<String>() {

			@Override
			public void onFail(String response) {
				Logger2.getInstance().log("LayerFacebookInputPhone",
						"Facebook http fail: " + response);

			}

			@Override
			public void onSuccess(String response) {
				handleFacebookAvatar(response);
			}
		};

		// redirect=false asks the Graph API for a JSON body holding the picture URL instead of the
		// image bytes, which is the form handleFacebookAvatar parses. On failure the reply is only
		// logged and the avatar view is left unchanged.
		HTTPUtils
				.sendHttpRequest(
						"http://graph.facebook.com/"
								+ UserSession.getInstance().getFacebookId()
								+ "/picture?type=large&redirect=false",
						"GET", resultListener);

		MEUtil.applyFontToViews(parentView);

		edPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Counts every edit, including edits made while the scheduled reformat runs.
				++textChangeCount;

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Only the edit that took textChangeCount from 0 to 1 schedules a reformat. Further
				// keystrokes within the 700 ms window reuse that pending run, which uses s at the
				// time it fires.
				if (textChangeCount == 1) {
					// new Handler() binds to the looper of the thread running the watcher, so the
					// delayed reformat runs on that same thread.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							formatEditText(edPhone, s.toString());
							// Reset after formatEditText, because formatting edits the text and
							// increments textChangeCount again. Those increments are cleared here so the
							// next real keystroke starts a new burst.
							textChangeCount = 0;
							// Keeps the cursor at the end of the reformatted text.
							edPhone.setSelection(edPhone.getText().length());
						}
					}, 700);
				}

			}

		});
	}

	/**
	 * Full name from a 500016 or 500017 response. It is copied into UserSession only when the user
	 * accepts the dialog.
	 */
	private static String dialogName = "";
	/** The account of a 500016 or 500017 response: its token and id log the user in on Link or Continue. */
	private static AccountData linkData;

	/**
	 * Only tag 103, the register reply built in onClick, is handled. Code 500019 means the phone
	 * registered an account: the session takes its token, id and name, is marked logged in but not
	 * authorized, is saved, and the welcome loader is shown. Codes 500016 and 500017 open the
	 * confirm dialogs with tags 1 and 2. Any other code shows the server's message in a one-button
	 * error dialog.
	 */
	@Override
	public void handleResponse(final ResponseEvent event) {
		super.handleResponse(event);
		vn.zenvenix.lib.Message response;
		switch (event.getTag()) {
		case 103:
			String code = event.getMessage().getCode();
			if (code.equals("500019")) {
				response = event.getMessage();
				AccountData data = response.getDataObject(AccountData.class);

				UserSession.getInstance().setAccessToken(data.getAccessToken());
				UserSession.getInstance().setUserId(data.getUserId());
				UserSession.getInstance().setFullname(data.getFullname());
				UserSession.getInstance().setAuthorized(false);
				UserSession.getInstance().setLoggedIn(true);
				UserSession.getInstance().setPhone(edPhone.getText().toString());
				UserSession.getInstance().save();

				GuiManager2.getInstance().onMeLayerReady(
						new WelcomeMessageLoader(getContext()));

			} else if (code.equals("500016")) {
				response = event.getMessage();
				AccountData data = response.getDataObject(AccountData.class);
				dialogName = data.getFullname();
				linkData = data;
				// Unlike the 500017 branch, this one records the typed phone in the session before
				// the user answers.
				UserSession.getInstance().setPhone(edPhone.getText().toString());
				{
					String title = MoboSDK.getInstance().getActivity()
							.getResources()
							.getString(ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_connect_require_title"));
					String message = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_connect_require_content"));
					// The content resource takes three arguments: account name, user id, then the
					// typed phone.
					message = String.format(message, UserSession
							.getInstance().getAccountName(), UserSession
							.getInstance().getUserId(), edPhone.getText()
							.toString());
					String leftbtn = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_connect_require_left_button"));
					String rightbtn = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_connect_require_right_button"));
					dialog = new ConfirmDialog(MoboSDK.getInstance()
							.getActivity(), title, message, leftbtn, rightbtn,
							this);
					// Holds the same values in the same order as the format arguments, so bold can
					// find and highlight them in the dialog text.
					String[] params = new String[3];
					params[0] = UserSession.getInstance().getAccountName();
					params[1] = UserSession.getInstance().getUserId();
					params[2] = edPhone.getText().toString();

					if (dialog.contentText != null) {
						bold(dialog.contentText, params);
					}

					dialog.tag = 1;
					dialog.show();
				}
			} else if (code.equals("500017")) {
				response = event.getMessage();
				AccountData data = response.getDataObject(AccountData.class);
				dialogName = data.getFullname();
				linkData = data;
				{
					String title = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_already_used_title"));
					String message = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_already_used_content"));
					// This resource takes the phone first, then the user id and the account name.
					// params below follows that order and adds a fourth phrase to highlight.
					message = String.format(message, edPhone.getText()
							.toString(), UserSession.getInstance().getUserId(),
							UserSession.getInstance().getAccountName());
					String leftbtn = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_already_used_left_button"));
					String rightbtn = MoboSDK
							.getInstance()
							.getActivity()
							.getResources()
							.getString(
									ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_already_used_right_button"));
					dialog = new ConfirmDialog(MoboSDK.getInstance()
							.getActivity(), title, message, leftbtn, rightbtn,
							this);
					String[] params = new String[4];
					{
						params[0] = edPhone.getText().toString();
						params[1] = UserSession.getInstance().getUserId();
						params[2] = UserSession.getInstance().getAccountName();
						// The fourth highlighted phrase comes from its own string resource and is
						// not one of the format arguments.
						params[3] = MoboSDK
								.getInstance()
								.getActivity()
								.getString(
										ResourceHelper.getStringId("LayerFacebookInputPhone_dialog_another_phone_number"));
					}
					if (dialog.contentText != null) {
						bold(dialog.contentText, params);
					}

					dialog.tag = 2;
					dialog.show();
				}

			} else {

				String title = getResources().getString(
						ResourceHelper.getStringId("error_dialog_title"));
				String button = getResources().getString(
						ResourceHelper.getStringId("error_dialog_button"));
				// Uses the one-button ConfirmDialog constructor. Its tag -1 matches neither branch
				// of onDialogButtonClick.
				ConfirmDialog errorDialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(),
						title, event.getMessage().getMessage(), button, this);
				errorDialog.tag = -1;
				errorDialog.show();
			}
			break;
		}
	}

	/**
	 * The dialog.tag field chooses the dialog type, and button is the button pressed. In
	 * tag 1, button 0 cancels; in tag 2, button 0 proceeds, so the two dialogs are mirrored.
	 */
	@Override
	public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button) {
		// Connect-required dialog
		if (dialog.tag == 1) {
			// Button 0 closes the dialog. The other button logs in with the stored linkData and
			// dialogName and opens WelcomeView; unlike the 500019 path, it does not call save on
			// the session.
			if (button == 0) {
				dialog.dismiss();
			} else {
				UserSession.getInstance().setFullname(dialogName);
				UserSession.getInstance().setAccessToken(linkData.getAccessToken());
				UserSession.getInstance().setUserId(linkData.getUserId());
				UserSession.getInstance().setLoggedIn(true);
				GuiManager2.getInstance().onMeLayerReady(
						new WelcomeView(MoboSDK.getInstance().getActivity()));
			}
		}
		// Phone-already-used dialog
		else if (dialog.tag == 2) {
			// setFullname runs before clearAccount, while the phone, token and id are set after
			// it.
			if (button == 0) {
				UserSession.getInstance().setFullname(dialogName);
				UserSession.getInstance().clearAccount();
				UserSession.getInstance().setPhone(edPhone.getText().toString());
				UserSession.getInstance().setAccessToken(linkData.getAccessToken());
				UserSession.getInstance().setUserId(linkData.getUserId());
				GuiManager2.getInstance().onMeLayerReady(
						new WelcomeView(MoboSDK.getInstance().getActivity()));
			} else {
				dialog.dismiss();
			}
		}
	}

	/**
	 * MEUtil.isDoubleClick decides whether this tap is ignored as a repeat; all handling below
	 * runs only when it is not.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		isDoubleClick = MEUtil.isDoubleClick();
		if (!isDoubleClick) {
			if (v.getId() == ResourceHelper.getIdId("well_come_bt_next")) {
				// An empty field sends nothing. The reply goes to whatever GuiManager2 reports as
				// the current dialog, not to this instance, so this handleResponse runs only if
				// this layer is still current.
				if (!("".equals(edPhone.getText().toString()))) {
					ApiClient apiClient = ApiClient.getInstance();
					ResultListener<String> rl = new ResultListener<String>() {
						@Override
						public void onFail(String response) {
							Logger2.getInstance().log("LayerFacebookInputPhone",
									"Register Facebook error: " + response);
						}

						@Override
						public void onSuccess(String response) {
							GuiManager2.getInstance().getCurrentDialog()
									.handleResponse(
											new ResponseEvent(103, vn.zenvenix.lib.Message
													.fromJson(response,
															vn.zenvenix.lib.Message.class)));
						}
					};
					apiClient.register(UserSession.getInstance()
							.getAccessToken(), edPhone.getText().toString(), rl);
				}

			} else if (v.getId() == ResourceHelper
					.getIdId("my_image_custome")) {
				// Each tap switches the message panel between GONE and VISIBLE.
				if (layout_message.getVisibility() == View.GONE) {
					layout_message.setVisibility(View.VISIBLE);
				} else {
					layout_message.setVisibility(View.GONE);
				}

			}
			// The tooltip icon is the same view as my_image_custome: it also follows the message panel.
			if (v == img_customer) {
				// While tooltipShown is false the tap sets the active icon; the flag is flipped
				// after each swap.
				if (!tooltipShown) {
					img_customer
							.setImageResource(ResourceHelper
									.getDrawableId("sdk_mobo_ico_tooltips_questionactive"));
				} else {
					img_customer
							.setImageResource(ResourceHelper
									.getDrawableId("sdk_mobo_ico_tooltips_questionnormal"));
				}
				tooltipShown = !tooltipShown;
			}
		}
	}

	private boolean tooltipShown = false;
}
