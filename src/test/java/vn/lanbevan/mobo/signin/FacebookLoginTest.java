package vn.lanbevan.mobo.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.login.LoginManager;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphApi;
import stubserver.StubServer;
import testutil.App;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.view.FacebookInputPhoneLayer;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;

/** Facebook on LoginPhoneView. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
	@Test
	public void facebookUserLogsInOrIsAskedForAPhone() throws Exception {
		Person.refuseOutsideHosts();
		App.start();
		LoginPhoneView login = App.await(LoginPhoneView.class);
		// Before the policy is accepted the button only asks for it; accepting there lets it act
		Person.tap(login, "login_facebook_connect");
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(App.text(policy).contains("Vui lòng chấp nhận điều khoản sử dụng"));
		// Nothing reaches the server until the policy is accepted.
		assertTrue(StubServer.seen("func=facebook").isEmpty());
		// The dialog's button is looked up in its own window, since it is not inside the login
		// view.
		Person.tap(policy.getWindow().getDecorView(), "btnMoboDialog1");
		Person.tap(login, "login_facebook_connect");

		// 500013: the stand-in user's Graph "me" fills the session, the server's account logs in
		assertNotNull(App.await(WelcomeMessageLayer.class));
		// The Facebook token reaches the server as the facebook_token parameter.
		assertFalse(StubServer.seen("facebook_token=" + LoginManager.TOKEN).isEmpty());
		assertEquals(LoginManager.USER_ID, UserSession.getInstance().getFacebookId());
		assertTrue(UserSession.getInstance().isFacebookLinked());
		assertEquals("Facebook User", UserSession.getInstance().getAccountName());
		assertTrue(App.luaGot(App.LUA_LOGIN + ":" + UserSession.getInstance().getAccessToken()));

		// Lua asks for a login again; this time the account has no phone (500014)
		GraphApi.codes.put("login/facebook", "500014");
		PlatformUtils.SdkLoginFromLua(App.LUA_LOGIN, App.LUA_LOGIN_FAILED);
		login = App.await(LoginPhoneView.class);
		// Ticked here directly instead of through the policy dialog.
		Person.tap(login, "mobo_login_ll_policy_checker");
		Person.tap(login, "login_facebook_connect");
		assertNotNull(App.await(FacebookInputPhoneLayer.class));
	}
}
