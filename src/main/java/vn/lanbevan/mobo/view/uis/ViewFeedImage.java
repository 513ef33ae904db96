package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.me.utils.DownloadImageTask;

/**
 * ImageView that loads its picture from a URL. A value that is not an http(s) URL, such as the
 * "countryAvatar" fallback of ModelInformation, leaves the current picture as it is.
 */
public class ViewFeedImage extends ImageView {

	public ViewFeedImage(Context context) {
		super(context);
	}

	public ViewFeedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		// Each call starts its own DownloadImageTask, and null starts none.
		if (url != null && url.startsWith("http")) {
			new DownloadImageTask(this).execute(url);
		}
	}
}
