package vn.zenvenix.lib.security;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

import vn.zenvenix.lib.SecurityUtils;

public class TotpGenerator {

	  /**
	   * Powers of ten used to truncate the code to the requested number of digits.
	   */
	  private static final int[] POWERS_OF_TEN = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000,100000000};
	  private static final int CODE_DIGITS = 6;
	  private static final String HMAC_ALGORITHM = "HmacSHA1";
	  private TotpGenerator(){}
	  
	  /**
	   * This method uses the JCE to provide the crypto algorithm.
	   * HMAC computes a Hashed Message Authentication Code with the
	   * crypto hash algorithm as a parameter.
	   *
	   * @param crypto   : the crypto algorithm (HmacSHA1, HmacSHA256, HmacSHA512)
	   * @param keyBytes : the bytes to use for the HMAC key
	   * @param text     : the message or text to be authenticated
	   */
	  private static byte[] hmac(String crypto, byte[] keyBytes, byte[] text){
	    try{
	      Mac hmac = Mac.getInstance(crypto);
	      SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
	      hmac.init(macKey);
	      return hmac.doFinal(text);
	    } catch (GeneralSecurityException gse){
	      throw new UndeclaredThrowableException(gse);
	    }
	  }
	  
	  
	  /**
	   * Decrypts the stored "secret" key with the given server id.
	   *
	   * @param serverID: the key used to decrypt the stored secret
	   * @return: the decrypted secret, or an empty string on failure
	   */ 
	  public static String getSecret(String serverID){
		  String secret = "";
		  try {
			  KeyProvider keyProvider = KeyProvider.getInstance();
			  String secretEncrypt = keyProvider.getKey("secret");
			  // The log only reports an empty stored secret; decryption is still attempted.
			  if(secretEncrypt==null|| "".equals(secretEncrypt)){
				  System.out.println("getRealKey >>rong: "+secretEncrypt);
			  }
			  secret = SecurityUtils.decrypt(secretEncrypt, serverID);
		  } catch (Exception e) {
			e.printStackTrace();
		}
		  return secret;
	  }


	  public static String getCode(String serverID,long timeStamp) {
		  long totp = 0L;
		  try {
			  String secretStr = getSecret(serverID);
			  // The decrypted secret must be Base32 text; its decoded bytes become the HMAC key.
			  byte[] decodedKey = (new Base32()).decode(secretStr);
			  totp = generateOtp(decodedKey, timeStamp, CODE_DIGITS, HMAC_ALGORITHM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure totp stays 0, giving "000000"; otherwise zero-padded, e.g. 42 gives
		// "000042".
		return String.format("%0" + CODE_DIGITS + "d",totp);
	  }
	  
	  
	  
	  
	  
	  /**
	   * step size to generate code (in seconds)
	   */
	  private static final int timeStep=30;
	  public static int generateOtp(byte[] key,long time,int finalDigit,String crypto) {
		  // time is in seconds; 30 and 59 both give counter 1, 60 gives 2.
		  long counter = time / timeStep;
		  // The counter is hashed as 8 big-endian bytes.
		  final byte[] data = ByteBuffer.allocate(8).putLong(counter).array();
		  byte[] hash = hmac(crypto,key, data);
		  // Low 4 bits of the last byte pick offset 0 to 15, so offset + 3 stays inside a 20-byte
		  // SHA1 hash.
		  final int offset = hash[hash.length - 1] & 0xf;
		  // Masking the top bit keeps the value non-negative, so the modulo is too.
		  final int binary =
		      ((hash[offset]& 0x7f) << 24) |
		      ((hash[offset + 1] & 0xff) << 16) |
		      ((hash[offset + 2] & 0xff) << 8) |
		      (hash[offset + 3] & 0xff);
		  // finalDigit must be 0 to 8 to index the table; 6 keeps the result below 1000000.
		  return binary % POWERS_OF_TEN[finalDigit];
	  }
	  
	  
		/**
		 * 
		 * @param word text prefixed to the secret before hashing
		 * @return MD5(word + totpSecret)
		 */
		  public static String getToken(String serverID, String word) {
			 // If the secret cannot be read it is empty, and the token is then the MD5 of word
			 // alone.
			 return SecurityUtils.getMD5(word + getSecret(serverID));
		  }
	  
	  
	  
}
