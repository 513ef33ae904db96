/*
 * Checks TotpGenerator against the SHA-1 test vectors of RFC 6238, and checks how TOTPUtils turns
 * an encrypted id into a code and a token. getCode gives six digits, so at time 59 it gives
 * 287082, the last six digits of the eight-digit 94287082. getToken is the MD5 of the query string
 * followed by the decrypted Base32 seed. An id that will not decrypt gives code 000000 and a token
 * over the text "null".
 */
package vn.zenvenix.lib.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.zenvenix.lib.SecurityUtils;
import vn.zenvenix.lib.TOTPUtils;

@RunWith(RobolectricTestRunner.class)
public class TotpGeneratorTest {
	/** RFC 6238 SHA-1 seed "12345678901234567890", Base32. */
	private static final String SEED32 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

	@Test
	public void generateOtpGivesRfc6238Codes() {
		byte[] seed = "12345678901234567890".getBytes();
		assertEquals(94287082, TotpGenerator.generateOtp(seed, 59L, 8, "HmacSHA1"));
		// The eight-digit code here is 07081804; as an int, the leading zero drops.
		assertEquals(7081804, TotpGenerator.generateOtp(seed, 1111111109L, 8, "HmacSHA1"));
		assertEquals(89005924, TotpGenerator.generateOtp(seed, 1234567890L, 8, "HmacSHA1"));
	}

	@Test
	public void codeAndTokenUseTheIdDecryptedWithTheKeyStoreKey() {
		// without me.avi the key store's "secret" is "", so the id is the seed encrypted under ""
		String id = SecurityUtils.encrypt("", SEED32);

		assertEquals("287082", TOTPUtils.getCode(id, 59L));
		assertEquals(SecurityUtils.getMD5("control=a&func=b" + SEED32), TOTPUtils.getToken(id, "control=a&func=b"));
	}

	@Test
	public void undecryptableIdGivesZeroCodeAndTokenOverNull() {
		assertEquals("000000", TOTPUtils.getCode("placeholder", 59L));
		// Concatenating null in Java appends the text "null", so the expected token is the MD5 of
		// "seednull".
		assertEquals(SecurityUtils.getMD5("seed" + null), TOTPUtils.getToken("placeholder", "seed"));
	}

	@Test
	public void keyStoreAnswersEachNameWithItsOwnKey() {
		KeyProvider keys = new KeyProvider();
		keys.properties.setProperty("secret", "first");
		keys.properties.setProperty("other", "second");

		assertEquals("first", keys.getKey("secret"));
		assertEquals("second", keys.getKey("other"));
	}
}
