package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.data.ResponseEvent;
import vn.lanbevan.mobo.util.GuiManager2;

/**
 * Base of every SDK screen shown in the overlay of GuiManager2. Replies of server calls come in
 * through handleResponse.
 */
public class LayerBase extends RelativeLayout implements View.OnClickListener {

	/**
	 * True while a layer is up; set when a layer is built and cleared when one is closed.
	 */
	public static boolean showLayerFlag = false;
	protected View parentView;
	protected String name;

	public LayerBase(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Building any subclass sets the flag, even one that is never shown.
		showLayerFlag = true;
	}

	@Override
	public void onClick(View v) {
	}

	public void handleResponse(ResponseEvent event) {
	}

	public void closeButtonPressed() {
		// A layer left in any other way does not clear the flag here.
		showLayerFlag = false;
		GuiManager2.getInstance().hideDialog();
	}

	/**
	 * Each non-empty argument is used as a regular expression, and every match is wrapped in a
	 * grey bold font tag. The result is then parsed as HTML, so the text must be HTML-safe.
	 */
	public static void bold(TextView textView, String... strings) {
		String string = textView.getText().toString();
		for (String text : strings) {
			if (text != null && !text.isEmpty()) string = string.replaceAll(text, "<font color='#9A9A9A'><b>" + text + "</b></font>");
		}
		textView.setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Drops the spaces typed into a phone number; other text, such as the special inputs of the
	 * login screen, is kept as it is.
	 */
	public static void formatEditText(EditText editText, String text) {
		// A null text empties the field.
		editText.setText(text == null ? "" : text.replace(" ", ""));
	}

	public static String colorText(String color, String text) {
		// Neither argument is escaped, so both must already be HTML-safe.
		return "<font color='" + color + "'>" + text + "</font>";
	}
}
