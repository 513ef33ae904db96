/*
 * Checks MD.getDI, which answers through a listener with a JSON string. With a plain key, the
 * answer is a DIExt whose two parts decrypt under that key to a short and a full DI. The short DI
 * leaves sfs and sf null, while the full one has sfs false and an sf error text. Both carry the
 * same aD, beginning with "lol.arena.game.mobo|". With encryptKey true, the answer is an empty
 * JSON object.
 */
package vn.zenvenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Loopers;

@RunWith(RobolectricTestRunner.class)
public class MDTest {
	private final String[] answer = new String[1];

	private void getDI(String dKey, boolean encryptKey) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MD.getDI(activity, dKey, encryptKey, new ResultListener<String>() {
			// Failures are ignored, so a failed call shows up only as the five-second wait timing
			// out.
			@Override
			public void onFail(String error) {
			}

			@Override
			public void onSuccess(String result) {
				answer[0] = result;
			}
		});
		assertTrue(Loopers.waitFor(() -> answer[0] != null, 5000));
	}

	@Test
	public void answersEncryptedDeviceInfoWithoutPlayServices() {
		getDI("device-key", false);

		DIExt ext = new Gson().fromJson(answer[0], DIExt.class);
		DI shortInfo = new Gson().fromJson(SecurityUtils.decrypt("device-key", ext.getsD()), DI.class);
		DI fullInfo = new Gson().fromJson(SecurityUtils.decrypt("device-key", ext.getfD()), DI.class);
		assertNull(shortInfo.getSfs());
		assertNull(shortInfo.getSf());
		assertTrue(shortInfo.getaD().startsWith("lol.arena.game.mobo|"));
		assertFalse(fullInfo.getSfs());
		assertTrue(fullInfo.getSf().startsWith("error: "));
		assertEquals(shortInfo.getaD(), fullInfo.getaD());
	}

	@Test
	public void keyFromTheAbsentKeyStoreLeavesBothPartsOut() {
		getDI("placeholder", true);

		assertEquals("{}", answer[0]);
	}
}
