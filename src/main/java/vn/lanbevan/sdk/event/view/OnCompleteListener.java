/*
 * Callback that receives result values as a Bundle together with an Exception.
 */
package vn.lanbevan.sdk.event.view;

import android.os.Bundle;

public interface OnCompleteListener {

	public void onComplete(Bundle values, Exception error);
}
