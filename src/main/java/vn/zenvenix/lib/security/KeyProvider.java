/*
 * Loads a table of name/value pairs from an encrypted classpath resource, decrypting it through
 * DecryptingInputStream, and serves values by name from one shared, lazily created instance.
 * Lookups load the table on demand and keep the last name and value they returned in static
 * fields.
 */
package vn.zenvenix.lib.security;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class KeyProvider {
	
	private static KeyProvider instance;
	Properties properties;
	/**
	 * The DecryptingInputStream passphrase is the first three constants joined, with one space
	 * before the last; resourceName is searched at three classpath locations.
	 */
	private static final String keyPrefix="Secret keys ", keySufix="who can", keyText="to know",resourceName = "me.avi";
	private static String cachedKey = "", cachedName = "";
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static KeyProvider getInstance() {
		if (instance == null) {
			instance = new KeyProvider();
		}
		return instance;
		
	}

	/**
	 * Load failures are printed and swallowed, so an instance may hold an empty table.
	 */
	public KeyProvider(){
		try {
			loadProperties();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	
	/**
	 * Tries the resource at the classpath root, then under META-INF/, then under assets/, and
	 * loads only the first one found; if none exists the table stays empty.
	 */
	public void loadProperties() throws IOException {
		ClassLoader classLoader = getClass().getClassLoader();
		 InputStream fileDecrypt = null;
		 properties = new Properties();
		try {
			URL url = classLoader.getResource(resourceName);
			if(url!=null){
				URLConnection urlConnection = url.openConnection();		
				urlConnection.setUseCaches(false);
				fileDecrypt = new DecryptingInputStream(urlConnection.getInputStream(), keyPrefix+keySufix+" "+keyText);
				properties.load(fileDecrypt);
			}else {
				InputStream resourceStream = classLoader.getResourceAsStream("META-INF/"+resourceName);
				if(resourceStream!=null){
					fileDecrypt = new DecryptingInputStream(resourceStream, keyPrefix+keySufix+" "+keyText);
					properties.load(fileDecrypt);
				}else {
					 url = classLoader.getResource("assets/"+resourceName);
					 if(url!=null){
						URLConnection urlConnection = url.openConnection();		
						urlConnection.setUseCaches(false);
						fileDecrypt = new DecryptingInputStream(urlConnection.getInputStream(), keyPrefix+keySufix+" "+keyText);
						properties.load(fileDecrypt);
					}
				}
			}
		
        } catch (Exception e) {
        	Log.d("load>>>",e.getMessage());
			e.printStackTrace();
		} finally {
			// Closes whichever decrypting stream the chosen branch opened.
			if(fileDecrypt!=null){
				fileDecrypt.close();
			}
		}
	}

	public String getKey(String name) {
		try {
			if(properties==null) loadProperties();
		} catch (IOException e) {
			Log.d("getKey",e.getMessage());
		}
		// The cached value is reused only when it is non-empty and the name matches, so a missing
		// name is looked up again on each call and an absent name yields "".
		if(cachedKey == null ||"".equals(cachedKey) || !cachedName.equals(name)) {
			cachedKey = properties.getProperty(name, "");
			cachedName = name;
		}
		
		return cachedKey;
	}
}
