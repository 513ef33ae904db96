package vn.lanbevan.mobo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.view.View;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testutil.App;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.GameListLayer;

/** With events on, a tap opens the menu on the side away from the edge; its event row opens the panel; its waiting dialog follows a new activity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void tapOpensTheMenuByTheButtonsSideAndTheEventRowOpensTheEventTab() throws Exception {
		Me.loggedIn(true);
		// The button sits on the right edge: the menu opens to its left.
		Me.tapMeButton();
		View row = Me.shown("popup_event_left");
		assertNotNull(row);
		assertNull(Me.shown("popup_event"));

		// A second tap folds it away; a third opens it again.
		Me.tapMeButton();
		App.later(1000);
		assertNull(Me.shown("popup_event_left"));
		Me.tapMeButton();
		row = Me.shown("popup_event_left");
		assertNotNull(row);

		// Counted before the click, so exactly one user-info call is tied to the row.
		int infoCalls = StubServer.seen("control=user&func=info&").size();
		row.performClick();
		GameListLayer panel = App.await(GameListLayer.class);
		assertNotNull(panel);
		assertEquals(infoCalls + 1, StubServer.seen("control=user&func=info&").size());
		assertEquals(2, GameListLayer.layerType);
		assertNotNull(GameListLayer.webView);
		// While the panel is up the button stays away, even when the game asks for it.
		Me.runStartedServices();
		assertNull(Me.window("my_popup_me_button"));
		MoboSDK.getInstance().showMeButton();
		Me.runStartedServices();
		// A show request from the game must not bring the button back while the panel is open.
		assertNull(Me.window("my_popup_me_button"));

		// Closed, the button comes back; moved to the left edge, its menu opens to its right.
		panel.findViewById(ResourceHelper.getIdId("header_close_imageview")).performClick();
		Me.runStartedServices();
		assertFalse(GuiManager2.getInstance().getGuiLayer().isShowing());
		View button = Me.window("my_popup_me_button");
		// A 1000-pixel leftward drag from the right edge. The snap to the left needs it to end
		// past the screen's middle.
		Me.drag(button, Me.place(button).x + 20, Me.place(button).y + 20, -1000, 0);
		Me.tapMeButton();
		assertNotNull(Me.shown("popup_event"));
		assertNull(Me.shown("popup_event_left"));

		// The row's waiting dialog, shown once; the game's activity made anew shows the next one.
		MEUtil.showWaitingDialog();
		App.later(300);
		MEUtil.hideWatingDialog();
		// A second activity is built after that dialog. The next dialog must take it as its
		// context, not the first activity.
		AppActivity again = Robolectric.buildActivity(AppActivity.class).setup().get();
		MEUtil.showWaitingDialog();
		App.later(300);
		// The dialog's context wraps the activity, so its base context is compared.
		assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		MEUtil.hideWatingDialog();
	}
}
