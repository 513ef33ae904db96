/*
 * URL-encodes and decodes parameter values, passing null through unchanged, reads the screen
 * orientation and tests for blank strings.
 */
package vn.lanbevan.sdk.payment.utils;

import android.content.res.Resources;

import java.net.URLDecoder;
import java.net.URLEncoder;

import vn.lanbevan.sdk.payment.core.PaymentSdk;

public class UrlParamUtils
{
  public static String decodeParam(String origin)
  {
    String ret = origin;
    if (origin != null) {
      // The one-argument form decodes with the platform default charset and also turns '+' into a
      // space.
      ret = URLDecoder.decode(origin);
    }
    return ret;
  }

  /**
   * Returns the orientation requested by the SDK's current activity, which can differ from the
   * device's actual configuration.
   */
  public static int getRequestedOrientation()
  {
    return PaymentSdk.getInstance().getActivity()
        .getRequestedOrientation();
  }

  /**
   * Configuration orientation of the device (1 portrait, 2 landscape); needs no activity.
   */
  public static int getConfigurationOrientation()
  {
    return Resources.getSystem().getConfiguration().orientation;
  }

  public static String encodeParam(String origin)
  {
    String ret = origin;
    if (origin != null) {
      ret = URLEncoder.encode(origin);
    }
    return ret;
  }
  
  /**
   * Whitespace-only text counts as empty; for example, "  " gives true.
   */
  public static boolean isNullOrEmpty(String text) {
    return text == null || text.trim().isEmpty();
  }
}
