/*
 * Fetches a URL body synchronously into memory with 5-second connect and read timeouts, blocking
 * the calling thread while it does so.
 */
package org.cocos2dx.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	/**
	 * Downloads the page at url; an empty array when it cannot be read.
	 */
	public static byte[] getHtmlByteArray(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// A status other than 200 returns an empty array without any error; only IOException
			// is caught, for example an unknown host or a timeout.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
		return out.toByteArray();
	}
}
