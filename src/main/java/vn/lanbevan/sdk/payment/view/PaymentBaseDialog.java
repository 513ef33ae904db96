/*
 * Dialog fragment base for the payment screens. It holds the PaymentNotify callback that
 * subclasses report to. On start it makes the dialog non-cancelable and sizes it to a square of
 * 90% of the shorter screen side, with a transparent window background.
 */
package vn.lanbevan.sdk.payment.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import vn.lanbevan.sdk.payment.common.PaymentNotify;

public class PaymentBaseDialog extends DialogFragment
{

  /**
   * Package-private so subclasses read it directly. It stays null until setNotify is called, so
   * every use checks it first.
   */
  PaymentNotify notify;
  
  public void setNotify(PaymentNotify notify)
  {
    this.notify = notify;
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // Back presses and outside taps no longer close the dialog, so the dialog's own buttons are
    // the way out.
    this.setCancelable(false);
    DisplayMetrics dm = new DisplayMetrics();
    this.getActivity().getWindowManager().getDefaultDisplay()
        .getMetrics(dm);
    
    // Example: on a 1080x1920 screen, the shorter side is 1080 and the dialog becomes 972x972
    // pixels.
    int minSize = Math.min(dm.widthPixels, dm.heightPixels);
    int width = (int) (minSize * 0.90);
    int height = width;
    
    this.getDialog().getWindow()
        .setLayout(width, height);
    this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    
  }

  @SuppressLint("NewApi")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
