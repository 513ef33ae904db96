/*
 * Builds the phone-entry screen and pre-fills it with any phone already in UserSession. Next sends
 * the trimmed number, the device id and the current country prefix to ApiClient. The reply is
 * wrapped as a ResponseEvent with tag 107 and fed into this layer's own handleResponse. On either
 * of two codes, that method stores the phone, marks it confirmed and opens LayerActiveAccount. Any
 * other code shows the server's message in an OK dialog. A failed call is only logged, so the
 * screen stays as it was.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.ResultListener;

/**
 * Asks for the phone number that activates the account and has a PIN sent to it; the PIN is then
 * entered in LayerActiveAccount.
 */
public class ActivePhoneLayer extends LayerBase {

	private EditText phoneInput;
	private Button nextButton;
	private View closeButton;

	public ActivePhoneLayer(Context context) {
		super(context);
		this.name = "layerActivePhone";
		parentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sdk_mobo_active_phone"), null);
		addView(parentView);

		TextView headerText = (TextView) parentView.findViewById(ResourceHelper.getIdId("active_phone_header"));
		phoneInput = (EditText) parentView.findViewById(ResourceHelper.getIdId("active_phone_input"));
		nextButton = (Button) parentView.findViewById(ResourceHelper.getIdId("active_phone_next"));
		closeButton = parentView.findViewById(ResourceHelper.getIdId("active_phone_close"));

		headerText.setText(String.format(getResources().getString(ResourceHelper.getStringId("ActivePhoneLayer_title")),
				UserSession.getInstance().getUserId()));
		// Must run after setText, because bold reads the text already in the view and highlights
		// the user id inside it.
		bold(headerText, UserSession.getInstance().getUserId());
		String phone = UserSession.getInstance().getPhone();
		if (phone != null) {
			phoneInput.setText(phone);
			// Puts the cursor after the pre-filled number so typing continues at its end.
			phoneInput.setSelection(phone.length());
		}

		nextButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		MEUtil.applyFontToViews(parentView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Returns before any action on a repeated tap, so a quick double tap does not send two PIN
		// requests.
		if (MEUtil.isDoubleClick()) {
			return;
		}
		if (v == closeButton) {
			closeButtonPressed();
		} else if (v == nextButton) {
			final String phone = phoneInput.getText().toString().trim();
			// Input that is blank after trimming gets an error dialog and sends no request.
			if (phone.length() == 0) {
				GuiManager2.getInstance().showOKDialog(
						getResources().getString(ResourceHelper.getStringId("LayerInputPhone_dialog_input_phone")),
						getResources().getString(ResourceHelper.getStringId("error_dialog_title")),
						getResources().getString(ResourceHelper.getStringId("error_dialog_button")));
				return;
			}
			// The prefix comes from the shared country object, which CountrySelectView overwrites
			// when a country is picked, so it must be set before the request goes out.
			ApiClient.setPrefix(ModelInformation.getInstance().getCountry().getPrefix());
			ApiClient.getInstance().sendActivationPin(phone, UserSession.getInstance().getDeviceId(),
					new ResultListener<String>() {
						@Override
						public void onSuccess(String result) {
							// Tag 107 is what handleResponse checks, so the reply reaches the
							// branch below and not the early return.
							handleResponse(new ResponseEvent(107, Message.fromJson(result, Message.class)));
						}

						@Override
						public void onFail(String error) {
							// Only logged; no dialog appears and the layer stays open for another
							// try.
							Logger2.getInstance().error("ActivePhoneLayer", "Send activation pin error: " + error);
						}
					});
		}
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		// Any other tag is ignored here.
		if (event.getTag() != 107) {
			return;
		}
		Message message = event.getMessage();
		// A reply that parses to no message gets an empty code, which falls to the error dialog
		// with empty text.
		String code = message == null ? "" : message.getCode();
		if ("500030".equals(code) || "500032".equals(code)) {
			// Reads the field again with the same trimming as onClick, so the stored phone matches
			// the one sent.
			UserSession.getInstance().setPhone(phoneInput.getText().toString().trim());
			UserSession.getInstance().setPhoneConfirmed(true);
			LayerActiveAccount activeLayer = new LayerActiveAccount(getContext());
			GuiManager2.getInstance().showDialog(activeLayer);
			// The self-activation reply carries the SMS instructions LayerActiveAccount shows.
			if ("500032".equals(code)) {
				// Passes the same event on so the new layer can read that reply itself.
				activeLayer.handleResponse(event);
			}
		} else {
			GuiManager2.getInstance().showOKDialog(message == null ? "" : message.getMessage(),
					getResources().getString(ResourceHelper.getStringId("error_dialog_title")),
					getResources().getString(ResourceHelper.getStringId("error_dialog_button")));
		}
	}
}
