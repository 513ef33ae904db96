/*
 * Answers media-store queries with one "_data" column: a single row holding path when the first
 * selection argument is "5", and an empty cursor otherwise. The write operations change nothing
 * and report no rows.
 */
package vn.lanbevan.mobo.pay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The device's media store for the image picker jobs: image id 5 is the file in {@link #path}. */
public class MediaImages extends ContentProvider {
	/**
	 * Static so the test can set it while Robolectric builds the provider instance; it is null
	 * until the test sets it.
	 */
	static String path;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
		// Null selectionArgs, or any other id, yields an empty cursor.
		if (selectionArgs != null && "5".equals(selectionArgs[0])) {
			cursor.addRow(new Object[] {path});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports PNG, which matches the file the test writes.
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
