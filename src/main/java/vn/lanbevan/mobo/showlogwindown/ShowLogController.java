/*
 * Singleton that starts and stops ShowLogService with an explicit intent and forwards log text to
 * it by broadcast. serviceIntent doubles as the started flag: startLogService creates it,
 * stopLogService clears it, and sendLogMessage drops messages while it is null.
 */
package vn.lanbevan.mobo.showlogwindown;

import android.content.Intent;
import android.os.Bundle;

import vn.lanbevan.mobo.sdk.MoboSDK;

public class ShowLogController {

	private static ShowLogController instance;
	public int codeFirst = 1000;
	public int codeSecond = 1001;
	public int codeThird = 1002;
	public String actionShowLog = "me_mdk_show_log_windown";
	private Intent serviceIntent;

	static public ShowLogController getInstance() {
		if (instance == null) {
			instance = new ShowLogController();
		}
		return instance;
	}

	private void ensureServiceIntent() {
		if (serviceIntent == null) {
			serviceIntent = new Intent(MoboSDK.getInstance().getActivity(),
					ShowLogService.class);
		}

	}

	public void startLogService() {

		if (MoboSDK.getInstance().getActivity() != null) {
			Bundle bundle = new Bundle();
			// ShowLogService adds the overlay only when this extra equals "show".
			bundle.putString("logWindown", "show");

			ensureServiceIntent();
			serviceIntent.putExtras(bundle);

			MoboSDK.getInstance().getActivity().startService(serviceIntent);

		}
	}

	public void stopLogService() {
		ensureServiceIntent();
		MoboSDK.getInstance().getActivity().stopService(serviceIntent);
		// Clearing it makes later sendLogMessage calls do nothing until the next startLogService.
		serviceIntent = null;
	}

	public void sendLogMessage(String message) {

		if (serviceIntent != null) {
			Intent intent = new Intent();
			intent.setAction(actionShowLog);
			// Restricting the broadcast to this app's package lets the service's non-exported
			// receiver accept it.
			intent.setPackage(MoboSDK.getInstance().getActivity().getPackageName());
			intent.putExtra("message", message);
			MoboSDK.getInstance().getActivity().sendBroadcast(intent);
		}
	}
}
