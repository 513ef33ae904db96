/*
 * A TextView that, in each of its four constructors, applies the shared typeface from FontManager
 * and a fixed text colour after the superclass constructor has run. Because XML attributes are
 * applied inside that superclass call, any textColor or typeface set in a layout or style is
 * overridden.
 */
package vn.lanbevan.sdk.payment.utils.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import vn.lanbevan.sdk.payment.manager.FontManager;

public class TextViewCustom extends TextView
{
  
  public TextViewCustom(Context context)
  {
    super(context);
    setTypeface(FontManager.getInstance().getTypeface());
    // set text dark grey color
    setTextColor(0xFF3E3E3E);
  }

  public TextViewCustom(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setTypeface(FontManager.getInstance().getTypeface());
    // set text dark grey color
    setTextColor(0xFF3E3E3E);
  }

  public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    setTypeface(FontManager.getInstance().getTypeface());
    // set text dark grey color
    setTextColor(0xFF3E3E3E);
  }

  /**
   * TextView has this four-argument constructor only from API 21, so it must not be called on
   * older devices.
   */
  @TargetApi(21)
  public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    setTypeface(FontManager.getInstance().getTypeface());
    // set text dark grey color
    setTextColor(0xFF3E3E3E);
  }

}
