/*
 * Runs the account-activation screen. The user can submit a PIN (and a password unless the session
 * hides it), ask for a new PIN, go back to change the phone number, or check activation through a
 * link. Each server call goes through ApiClient, and its success callback wraps the raw JSON in a
 * ResponseEvent tagged 99, 107 or 118. That event goes to whichever dialog GuiManager2 reports as
 * current, so handleResponse here runs only while this layer is still current. handleResponse
 * turns response codes into ConfirmDialogs whose tag tells onDialogButtonClick which follow-up, if
 * any, to perform.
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

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ErrorData;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

public class LayerActiveAccount extends LayerBase implements android.view.View.OnClickListener, ConfirmDialog.DialogListener
{
	private final String TAG = "LayerActiveAccount";

	private EditText passwordInput;
	private EditText pinInput;
	private Button nextButton;
	private ImageView closeButton;
	private TextView headerText;
	private ImageView clearButton;
	private RelativeLayout questionLayout;
	private RelativeLayout passwordLayout;
	private TextView changePhoneText;
	private TextView forgetText;
	private RelativeLayout activeLinkLayout;
	
	/**
	 * Holds the result of the last double-click check; it is overwritten on every click and read
	 * only inside onClick.
	 */
	private boolean clickBlocked = false;

	public LayerActiveAccount(Context context)
	{
		super(context);
		
		// The layout is inflated without a parent and then attached with addView; this must happen
		// before initViews, whose findViewById lookups search the attached children.
		parentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sdk_mobo_active_account"), null);
		addView(parentView);
		
		// Views are looked up before listeners are bound, since bindClickListeners dereferences
		// every field it touches.
		initViews();
		bindClickListeners();
	}

	private void bindClickListeners()
	{
		nextButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		changePhoneText.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		activeLinkLayout.setOnClickListener(this);
	}

	private void initViews()
	{
		passwordLayout = (RelativeLayout) findViewById(ResourceHelper.getIdId("active_account_password_layout"));
		// When the session hides the password, the layout is GONE. The next-button check then
		// skips password validation, and whatever passwordInput holds, possibly empty, is still
		// sent.
		if (UserSession.getInstance().isHidePassword())
			passwordLayout.setVisibility(View.GONE);
		
		passwordInput = (EditText) findViewById(ResourceHelper.getIdId("well_come_ed_phone"));
		clearButton = (ImageView) findViewById(ResourceHelper.getIdId("well_come_bt_clear"));
		nextButton = (Button) findViewById(ResourceHelper.getIdId("well_come_bt_next"));
		closeButton = (ImageView) findViewById(ResourceHelper.getIdId("header_close_imageview"));
		headerText = (TextView) findViewById(ResourceHelper.getIdId("well_come_text_header"));
		activeLinkLayout = (RelativeLayout) findViewById(ResourceHelper.getIdId("btn_active_link"));
		String nextText = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_next"));
		headerText.setText(nextText);
		bold(headerText, nextText);
		
		pinInput = (EditText) findViewById(ResourceHelper.getIdId("well_come_ed_phone0"));
		questionLayout = (RelativeLayout) findViewById(ResourceHelper.getIdId("active_accout_question_text"));
		changePhoneText = (TextView) findViewById(ResourceHelper.getIdId("well_come_back"));
		String changePhoneString = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_change_phone"));
		changePhoneText.setText(changePhoneString);
		forgetText = (TextView) findViewById(ResourceHelper.getIdId("well_come_forget"));
		String forgetString = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_title"));
		forgetText.setText(forgetString);
		
		// The format string receives the user id first and the phone second; the same two values
		// are then bolded inside the header text.
		String titleText = String.format(getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_title_mobo")), UserSession.getInstance().getUserId(), UserSession.getInstance().getPhone()) ;
		TextView tvMoboTitle = (TextView) parentView.findViewById(ResourceHelper.getIdId("well_come_text_header2"));
		tvMoboTitle.setText(titleText);
		bold(tvMoboTitle, UserSession.getInstance().getUserId(), UserSession.getInstance().getPhone());
		
		// A stored response asks the user to activate manually
		String data = UserSession.getInstance().getManualActiveData();
		// A null or empty stored string skips the dialog entirely.
		if (data!=null && !"".equals(data))
		{
			// The stored string is parsed as a Message and its data as ErrorData, the same way a
			// live 500032 response is handled in handleResponse.
			Message message = Message.GSON.fromJson(data, Message.class);
			ErrorData error = message.getDataObject(ErrorData.class);
			String errorMessage = "";
			// Falls back to an empty dialog message when the error carries no text.
			if (error.getMessage()!=null && !"".equals(error.getMessage()))
				errorMessage = error.getMessage();
			String dialogTitle = getResources().getString(ResourceHelper.getStringId("error_dialog_manual_active_title"));
			String dialogButton = getResources().getString(ResourceHelper.getStringId("error_dialog_manual_active_button"));
			// content and phone are static fields on ConfirmDialog, so they are set before the
			// dialog is built and shown.
			ConfirmDialog.content = error.getContent();
			ConfirmDialog.phone = error.getPhone();
			ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle, errorMessage, dialogButton, this);
			// Tag 2 matches neither branch in onDialogButtonClick, so pressing its button triggers
			// no follow-up there.
			dialog.tag = 2;
			dialog.show();
		}
		
		MEUtil.applyFontToViews(parentView);
	}

	@Override
	public void handleResponse(ResponseEvent event)
	{
		// The base class sees every event before the tag-specific handling below.
		super.handleResponse(event);
		switch (event.getTag())
		{
			// Tag 99 comes from the activation-link check in onClick.
			case 99:
			{
				// Code 500024 marks the session active, flags the welcome message as showing and
				// closes this layer; any other code shows the generic error dialog.
				if ("500024".equals(event.getMessage().getCode()))
				{
					UserSession.getInstance().setActive(true);
					WelcomeMessageLayer.isWelcomeShowing = true;
					closeButtonPressed();
				}
				else
				{
					String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
					String button = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
					ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, event.getMessage().getMessage(), button, this);
					dialog.tag = -1;
					dialog.show();
				}
				break;
			}

			// Tag 107 comes from sendActivationPin, triggered either by the forget link or by the
			// resend button of a tag-1 dialog.
			case 107:
			{
				String code = event.getMessage().getCode();
				// 500030 opens a two-button dialog naming the session phone. Its non-zero button
				// resends the PIN, which produces another 107 event, so the user can keep
				// resending until choosing button 0.
				if ("500030".equals(code))
				{
					String title = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_title"));
					String left = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_left_button"));
					String right = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_right_button"));
					String content = String.format(getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_resend_pin_content")), UserSession.getInstance().getPhone());
					ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, content, left, right, this);
					dialog.tag = 1;
					dialog.show();
				}
				else if("500032".equals(code))
				{
					ErrorData error = event.getMessage().getDataObject(ErrorData.class);
					String errorMessage = "";
					if (error.getMessage()!=null && !"".equals(error.getMessage()))
						errorMessage = error.getMessage();
					String dialogTitle = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_self_active_title"));
					String dialogButton = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_self_active_button"));
					ConfirmDialog.content = error.getContent();
					ConfirmDialog.phone = error.getPhone();
					ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), dialogTitle, errorMessage, dialogButton, this);
					dialog.tag = 2;
					dialog.show();
				}
				else
				{
					String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
					String button = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
					ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, event.getMessage().getMessage(), button, this);
					dialog.tag = -1;
					dialog.show();
				}
				break;
			}

			// Tag 118 comes from the activeAccount call made by the next button.
			case 118:
			{
				if ("500070".equals(event.getMessage().getCode()))
				{
					// The session is marked active before the dialog appears, so it stays active
					// whichever success button is pressed.
					UserSession.getInstance().setActive(true);
					String title = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_active_success_title"));
					String left = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_active_success_left_button"));
					String right = getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_active_success_right_button"));
					String content = String.format(getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_active_success_content")), UserSession.getInstance().getUserId());
					ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, content, left, right, this);
					// The content view may be null, so bolding the user id is skipped rather than
					// dereferencing it.
					if (dialog.contentText!=null)
						bold(dialog.contentText, UserSession.getInstance().getUserId());
					dialog.tag = 0;
					dialog.show();
				}
				else
				{
					String title = getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
					String button = getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
					ConfirmDialog dialog = new ConfirmDialog(MoboSDK.getInstance().getActivity(), title, event.getMessage().getMessage(), button, this);
					dialog.tag = -1;
					dialog.show();
				}
				break;
			}
		}
	}

	/**
	 * Dispatch uses the dialog's own tag field, not the tag parameter. Tag 0 is the
	 * activation-success dialog, tag 1 is the resend-PIN prompt, and all other tags do nothing
	 * here.
	 */
	@Override
	public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button)
	{
		if (dialog.tag==0)
		{
			// Button 0 opens the welcome loader; any other button opens the image picker only when
			// the settings enable the me button, and otherwise does nothing.
			if (button == 0)
				GuiManager2.getInstance().showDialog(new WelcomeMessageLoader(getContext()));
			else
			{
				if (ModelSettings.getInstance().isMeButtonEnabled())
				{
					GuiManager2.getInstance().showDialog(new ImagePickerView(getContext(), 2));
				}
			}
		}
		else if (dialog.tag==1)
		{
			// Button 0 only dismisses; any other button resends the PIN to the session phone and
			// device id.
			if (button == 0)
				dialog.dismiss();

			else
			{
				String phone = UserSession.getInstance().getPhone();
				String deviceId = UserSession.getInstance().getDeviceId();
				ApiClient.getInstance().sendActivationPin(phone, deviceId, new ResultListener<String>()
				{
					@Override
					public void onSuccess(String result)
					{
						// The result returns as a 107 event, which can reopen this same resend
						// prompt if the code is again 500030.
						GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(107, Message.GSON.fromJson(result, Message.class)));
					}

					@Override
					public void onFail(String error)
					{
						Logger2.getInstance().error(TAG, "Send code active error: " + error);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// A double click suppresses the whole dispatch below, so no request or navigation is
		// repeated.
		clickBlocked = MEUtil.isDoubleClick();
		if (!clickBlocked)
		{
			// Some views are matched by resource id looked up at click time, others by field
			// reference; both identify the same inflated views.
			if (v.getId()==ResourceHelper.getIdId("btn_active_link"))
			{
				String phone = UserSession.getInstance().getPhone();
				String deviceId = UserSession.getInstance().getDeviceId();
				ApiClient.getInstance().checkMoboActive(phone, deviceId, new ResultListener<String>()
				{
	
					@Override
					public void onSuccess(String result)
					{
						GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(99, Message.GSON.fromJson(result, Message.class)));
					}
	
					@Override
					public void onFail(String error)
					{
						Logger2.getInstance().error(TAG, "check mobo active error: " + error);
					}
				});
			}
			else if (v == clearButton)
			{
				// Toggles the question layout: GONE becomes VISIBLE, and anything else, including
				// INVISIBLE, becomes GONE.
				if (questionLayout.getVisibility() == View.GONE)
					questionLayout.setVisibility(View.VISIBLE);
				else
					questionLayout.setVisibility(View.GONE);
			}
			else if (v == nextButton)
			{
				String errorTitle = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("error_dialog_title"));
				String errorButton = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("error_dialog_button"));
				// Only a completely empty PIN is rejected; whitespace passes this check and is
				// sent as typed.
				if ("".equals(pinInput.getText().toString()))
				{
					String message = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("LayerActiveAccount_dialog_pin_empty"));
					GuiManager2.getInstance().showOKDialog(message, errorTitle, errorButton);
				}
				else if (passwordLayout.getVisibility() != View.GONE && !MEUtil.isValidPassword(passwordInput.getText().toString()))
				{
					// The configured password message is replaced by the bundled error_pass string
					// when no password pattern is configured. If the resulting message is empty,
					// no dialog appears, but the request is still not sent.
					String message = ModelInformation.getInstance().getMessagePassword();
					if (TextUtils.isEmpty(ModelInformation.getInstance().getPregPassword()))
						message = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("error_pass"));
					if (!TextUtils.isEmpty(message))
						GuiManager2.getInstance().showOKDialog(message, errorTitle, errorButton);
				}
				else
				{
					// Sends user id, PIN, password and device id; the server's reply is routed
					// back as a 118 event.
					ApiClient.getInstance().activeAccount(UserSession.getInstance().getUserId(), pinInput.getText().toString(), passwordInput.getText().toString(), UserSession.getInstance().getDeviceId(), new ResultListener<String>()
					{
						@Override
						public void onSuccess(String result)
						{
							GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(118, Message.GSON.fromJson(result, Message.class)));
						}
	
						@Override
						public void onFail(String error)
						{
							Logger2.getInstance().error(TAG, "Active account error: " + error);
						}
					});
				}
			}
			else if (v.getId()==ResourceHelper.getIdId("well_come_back"))
			{
				// Clearing the confirmed flag before opening the phone layer sends the user back
				// through phone confirmation.
				UserSession.getInstance().setPhoneConfirmed(false);
				GuiManager2.getInstance().showDialog(new ActivePhoneLayer(getContext()));
			}
			else if (v.getId() == ResourceHelper.getIdId("well_come_forget"))
			{
				String phone = UserSession.getInstance().getPhone();
				String deviceId = UserSession.getInstance().getDeviceId();
				ApiClient.getInstance().sendActivationPin(phone, deviceId, new ResultListener<String>()
				{
					@Override
					public void onSuccess(String result)
					{
						GuiManager2.getInstance().getCurrentDialog().handleResponse(new ResponseEvent(107, Message.GSON.fromJson(result, Message.class)));
					}
	
					@Override
					public void onFail(String error)
					{
						Logger2.getInstance().error(TAG, "Send code active error: " + error);
					}
				});
			}
			else if (v.getId() == ResourceHelper.getIdId("header_close_imageview"))
			{
				// After closing, the session phone is replaced with the number saved in
				// preferences under mobo_sdk_phone_number, dropping the phone that this screen
				// used for its requests.
				closeButtonPressed();
				String strPhoneNumber = Preference.getInstance().get("mobo_sdk_phone_number");
				UserSession.getInstance().setPhone(strPhoneNumber);
			}
		}
	}
}
