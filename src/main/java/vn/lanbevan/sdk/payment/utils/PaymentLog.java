/*
 * Thin wrappers over Android logging. Errors and info go straight to Log, while the one-argument
 * debug goes through the PaymentSdk singleton's logger under a fixed tag.
 */
package vn.lanbevan.sdk.payment.utils;

import android.util.Log;

import vn.lanbevan.sdk.payment.core.PaymentSdk;

public class PaymentLog
{
  public static void logError(Throwable throwable, String msg)
  {
    // The message is used as the log tag and the text is a single space, with the stack trace
    // attached.
    Log.e(msg, " ", throwable);
  }

  public static void logInfo(String tag, String content)
  {
    Log.i(tag, content);
  }

   public static void debug(String content)
   {
     PaymentSdk.getInstance().getLogger().d("PaymentSDK", content);
   }
  
  public static void debug(String tag, String content) {
    Log.d(tag, content);
  }
}
