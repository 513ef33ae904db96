/*
 * Checks that the payment list's moboId header opens ImagePickerView, and that a picked image
 * reaches the view's static imagePath through MoboSDK.onActivityResult, whether it comes from
 * request 32 or request 31. The test first writes a 620x610 PNG to the cache directory and
 * registers MediaImages so that image id 5 resolves to that file. Both must be in place before any
 * result arrives, because resolving the picked URI queries that provider.
 */
package vn.lanbevan.mobo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testutil.App;
import testutil.Loopers;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.ImagePickerView;

/** Payment code 1 (the list's moboId header) opens ImagePickerView; the picked image comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
	/**
	 * Its last segment URL-decodes to image:5, and id 5 is the only one MediaImages answers with a
	 * row.
	 */
	private static final Uri PICKED = Uri.parse("content://com.android.providers.media.documents/document/image%3A5");

	@Test
	public void code1OpensThePickerAndPickedImagesOfRequests31And32ReachIt() throws Exception {
		Pay.startLoggedIn("1500005", "0900000005");
		// Registers the provider under the media store's authority, "media", so lookups of picked
		// images reach MediaImages.
		Robolectric.setupContentProvider(MediaImages.class, "media");
		File image = new File(MoboSDK.getInstance().getActivity().getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(620, 610, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path is set only after the PNG is fully written, so a query never returns a
		// half-written file.
		MediaImages.path = image.getPath();

		PlatformUtils.SdkPayFromLua("{\"rechargeType\":\"card\"}");
		Activity activity = MoboSDK.getInstance().getActivity();
		// The list opens asynchronously; this polls for its fragment tag for up to 10 seconds.
		Loopers.waitFor(() -> activity.getFragmentManager().findFragmentByTag("PaymentMainDialog") != null, 10000);
		DialogFragment list = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PaymentMainDialog");
		list.getDialog().findViewById(R.id.llHeaderMoboID).performClick();
		ImagePickerView picker = App.await(ImagePickerView.class);
		assertNotNull(picker);

		// choose: the document picker (request 32); its answer goes through the activity to MoboSDK
		App.tap(picker, "image_picker_choose");
		// This pops the picker launch that the choose tap recorded on the shadow activity.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(32, asked.requestCode);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
		// receiveResult hands the reply to the activity's onActivityResult under the same request
		// code, 32, and from there it reaches MoboSDK.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().setData(PICKED).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		assertEquals(image.getPath(), ImagePickerView.imagePath);
		View preview = picker.findViewById(ResourceHelper.getIdId("image_picker_preview"));
		assertEquals(View.VISIBLE, preview.getVisibility());
		// shrunk to fit 600x480
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview).getDrawable()).getBitmap();
		// Fitting 620x610 into 600x480 uses the smaller ratio, 480/610 ≈ 0.787, which gives 620 ×
		// 0.787 ≈ 487.9 by 480; the expected 487 shows that the width is rounded down.
		assertEquals("487x480", shown.getWidth() + "x" + shown.getHeight());

		// request 31 (the content picker of older systems) reaches it the same way; a cancel empties the path
		ImagePickerView.imagePath = "";
		MoboSDK.getInstance().onActivityResult(31, Activity.RESULT_OK, new Intent().setData(PICKED));
		assertEquals(image.getPath(), ImagePickerView.imagePath);
		// A cancel carries no Intent, so the null data must be handled and must clear the path.
		MoboSDK.getInstance().onActivityResult(31, Activity.RESULT_CANCELED, null);
		assertTrue(ImagePickerView.imagePath.isEmpty());
	}
}
