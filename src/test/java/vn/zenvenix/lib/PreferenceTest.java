/*
 * Checks that Preference.save stores the value in the "vn.mysdk" shared preferences, encrypted
 * under the key store's "secret" key, and that get decrypts it back. The comparison with a fresh
 * SecurityUtils.encrypt call assumes that encryption gives the same output for the same key and
 * text.
 */
package vn.zenvenix.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.zenvenix.lib.security.KeyProvider;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

	@Test
	public void savesEncryptedAndReadsBack() {
		Context context = RuntimeEnvironment.getApplication();
		Preference.init(context);

		Preference.getInstance().save("mobo_sdk_phone_number", "0912345678");

		String stored = context.getSharedPreferences("vn.mysdk", Context.MODE_PRIVATE)
				.getString("mobo_sdk_phone_number", null);
		assertEquals(SecurityUtils.encrypt(KeyProvider.getInstance().getKey("secret"), "0912345678"), stored);
		assertEquals("0912345678", Preference.getInstance().get("mobo_sdk_phone_number"));
	}
}
