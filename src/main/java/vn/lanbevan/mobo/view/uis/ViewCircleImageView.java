package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.me.utils.DownloadImageTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Round avatar loaded from a URL. Values that are not http(s) URLs leave the picture as it is.
 */
public class ViewCircleImageView extends ImageView {

	/**
	 * Reused by every onDraw so drawing allocates no new Path.
	 */
	private final Path clip = new Path();

	public ViewCircleImageView(Context context) {
		super(context);
	}

	public ViewCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		// The "http" prefix also covers "https". A null value starts no download.
		if (url != null && url.startsWith("http")) {
			new DownloadImageTask(this).execute(url);
		}
	}

	/**
	 * Loads the picture again from the network instead of the shared image cache.
	 */
	public void setImageUrlNoCache(String url) {
		if (url != null && url.startsWith("http")) {
			new DownloadImageTask(this) {
				@Override
				protected Bitmap doInBackground(String... urls) {
					try {
						// Any failure, such as a malformed URL, a network error or undecodable
						// data, ends in null.
						InputStream in = new URL(urls[0]).openStream();
						try {
							return BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						return null;
					}
				}
			}.execute(url);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side. For example, a 100x60 view gets a circle of radius
		// 30 centred at (50, 30).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save/restore keeps the circular clip from applying to whatever is drawn after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
