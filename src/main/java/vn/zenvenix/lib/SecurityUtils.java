package vn.zenvenix.lib;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import vn.zenvenix.lib.security.KeyProvider;
import vn.zenvenix.lib.security.TotpGenerator;

/**
 * Class is used to encrypt, decrypt string.
 */
public class SecurityUtils {
	/**
	 * Decrypt a string using Triple DES with the configured "secret" key
	 * 
	 * @param textToDecrypt
	 * @return Return a String decrypted
	 */
	public static String decrypt(String textToDecrypt) {
		String key = KeyProvider.getInstance().getKey("secret");
		return decrypt(key, textToDecrypt);
	}

	/**
	 * Decrypt a Base64 string using Triple DES with the given key
	 * 
	 * @param key
	 * @param textToDecrypt
	 * @return Return an String decrypted
	 */
	public static String decrypt(String key, String textToDecrypt) {
		String result = null;
		try {
			// No mode or padding is named, so the provider default applies. Encrypt and decrypt
			// must use the same string to stay compatible.
			Cipher cipher = Cipher.getInstance("DESede");

			// The key is the first 24 characters of the 32-character MD5 hex string, taken as
			// bytes. Encrypt derives it identically, and the two must match.
			String key_final = SecurityUtils.getMD5(key).substring(0, 24);

			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key_final
					.getBytes(), "TripleDES"));

			byte[] text = cipher.doFinal(Base64.decode(textToDecrypt,
					Base64.NO_WRAP));

			// Default charset, matching getBytes() in encrypt.
			result = new String(text);
		} catch (Exception e) {
			// Bad Base64, a wrong key or bad padding all end here and return null.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * decrypt device data
	 * 
	 * @param encrypData
	 *            encrypted data
	 * @param key
	 *            base key
	 * @param dKey
	 *            key part derived and appended to the base key
	 * @return decrypt string
	 */
	public static String decryptDeviceId(String encrypData, String key,
			String dKey) {
		// The base key and the derived secret are concatenated, then hashed like any other key.
		String key_final = key + TotpGenerator.getSecret(dKey);
		return decrypt(key_final, encrypData);
	}

	/**
	 * Decrypt bytes using common algorithm with secret key is key
	 * 
	 * @param key
	 *            secret key
	 * @param textToDecrypt
	 *            string to decrypt
	 * @return Return an String decrypted
	 * @throws Exception
	 */
	public static String decryptRC4(String key, String textToDecrypt)
			throws Exception {
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(),
				"RC4"));
		byte[] text = cipher
				.doFinal(Base64.decode(textToDecrypt, Base64.NO_WRAP));
		// Unlike the DESede methods, the RC4 pair uses the raw key bytes with UTF-8 and throws
		// instead of returning null.
		return new String(text, "UTF-8");
	}

	/**
	 * Encrypt a string using Triple DES with the configured "secret" key
	 * 
	 * @param textToEncrypt
	 * @return Return an string encryped
	 */
	public static String encrypt(String textToEncrypt) {
		String key = KeyProvider.getInstance().getKey("secret");
		return encrypt(key, textToEncrypt);
	}

	/**
	 * Encrypt a string using Triple DES with the given key
	 * 
	 * @param key
	 * @param textToEncrypt
	 * @return Return a string encrypted
	 */
	public static String encrypt(String key, String textToEncrypt) {
		// Null input returns null without touching the cipher.
		if (textToEncrypt == null) {
			return null;
		}
		String result = null;
		try {
			Cipher cipher = Cipher.getInstance("DESede");

			String key_final = SecurityUtils.getMD5(key).substring(0, 24);

			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key_final
					.getBytes(), "TripleDES"));

			byte[] text = cipher.doFinal(textToEncrypt.getBytes());

			result = Base64.encodeToString(text, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Encrypt bytes using common algorithm with secret key is key
	 * 
	 * @param key
	 *            secret key
	 * @param textToEncrypt
	 *            string to encrypt
	 * @return Return an String encrypted
	 * @throws Exception
	 */
	public static String encryptRC4(String key, String textToEncrypt)
			throws Exception {
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(),
				"RC4"));
		byte[] text = cipher.doFinal(textToEncrypt.getBytes("UTF-8"));
		return Base64.encodeToString(text, Base64.NO_WRAP);
	}

	/**
	 * compute MD5
	 * 
	 * @param input
	 *            input string
	 * @return output MD5
	 */
	public static String getMD5(String input) {
		try {
			// Tạo đối tượng MD5
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			// Chuyển đổi chuỗi sang Hexadecimal
			BigInteger number = new BigInteger(1, messageDigest);
			// toString(16) drops leading zeros, e.g. a digest starting 0x0a gives 31 characters.
			// Padding to 32 keeps the 24-character key prefix aligned.
			String hashtext = number.toString(16);
			// Chuyển đổi chuỗi Hexadecimal sang 32 kí tự
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}
			return hashtext;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not reached in practice.
			throw new RuntimeException(e);
		}
	}
}
