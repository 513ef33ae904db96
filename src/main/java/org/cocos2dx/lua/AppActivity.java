/*
 * Game activity that sets up Facebook share handling and the platform utils on create. It then
 * forwards each lifecycle step, configuration change and activity result to MoboSDK after the
 * framework's own handling. As the SDK's login listener, it passes the session's access token to
 * the game on login, and on logout it sets the logout flag before calling userCenter.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.platform.PlatformUtils;
import org.cocos2dx.platform.WXUtils;

import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.OnLoginListener;

public class AppActivity extends Cocos2dxActivity implements OnLoginListener {
	private PlatformUtilsImpl utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new PlatformUtilsImpl();
		// The same CallbackManager is registered with the share dialog here and fed activity
		// results in onActivityResult, which is how share results reach wxUtils.m_shareCb.
		utils.m_fbCb = CallbackManager.Factory.create();
		WXUtils wxUtils = WXUtils.getInstance();
		wxUtils.m_shareDlg = new ShareDialog(this);
		wxUtils.m_shareDlg.registerCallback(utils.m_fbCb, wxUtils.m_shareCb);
		PlatformUtils.InitUtils(this, utils);
		MoboSDK.getInstance().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MoboSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MoboSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MoboSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MoboSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// kills the process: last
		MoboSDK.getInstance().onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MoboSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MoboSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		utils.m_fbCb.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoginListener(String userId) {
		// The game receives the access token from UserSession, not the userId argument.
		utils.onLogin(UserSession.getInstance().getAccessToken());
	}

	@Override
	public void onLogoutListener() {
		utils.m_logout = true;
		utils.userCenter();
	}
}
