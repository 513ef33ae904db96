package vn.lanbevan.mobo.view;

import android.content.Context;

/**
 * Shown where a login is done: it loads the user's level and then the welcome banner, which tells
 * the game of the login.
 */
public class WelcomeView extends LayerBase {

	public WelcomeView(Context context) {
		super(context);
		this.name = "layerWelcome";
		// The loader is not kept; building it is what starts the loading.
		new WelcomeMessageLoader(context);
	}
}
