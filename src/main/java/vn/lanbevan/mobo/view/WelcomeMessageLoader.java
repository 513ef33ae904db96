/*
 * Fetches the user's level from the server and stores it in ModelLevel when the reply parses. Only
 * then does it show a WelcomeMessageLayer, so closeAnimation reads the fetched level. A failed
 * request is logged and no welcome banner is shown.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelLevel;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.ResultListener;

public class WelcomeMessageLoader{
	public WelcomeMessageLoader(final Context context) {
		ApiClient.getInstance().getLevelInfo(UserSession.getInstance().getUserId(), new ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				Message msg = Message.GSON.fromJson(result, Message.class);
				if (msg != null) {
					ModelLevel.setInstance(msg.getDataObject(ModelLevel.class));
				}
				GuiManager2.getInstance().showDialog(new WelcomeMessageLayer(context));
			}

			@Override
			public void onFail(String result) {
				Logger2.getInstance().error("LayerWelcomeMessage", "Fail: " + result);
			}

		});
	}

}
