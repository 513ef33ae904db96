/*
 * Starts the system image chooser and shows a preview of the picked file. The static current
 * refers to the most recently built picker, so the static onImagePicked, called from outside after
 * imagePath is filled, can reach its preview. If the compressed file is missing or decoding
 * throws, the preview stays hidden.
 */
package vn.lanbevan.mobo.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;

/**
 * Invites the user to choose a profile picture from the device. Mode 2 follows an activation,
 * modes -1, 0 and 1 the welcome banner. The gallery answers through MoboSDK.onActivityResult
 * (request 31, or 32 for a document picker), which fills imagePath and calls onImagePicked.
 */
public class ImagePickerView extends LayerBase {

	/**
	 * Shared by every picker: an outside result handler writes it, and onImagePicked reads it.
	 */
	public static String imagePath = "";
	/**
	 * Only the last picker built gets the preview; an earlier one still on screen is not updated.
	 */
	private static ImagePickerView current;

	private View chooseButton;
	private View closeButton;
	private ImageView preview;

	public ImagePickerView(Context context, int mode) {
		super(context);
		this.name = "layerImagePicker";
		current = this;
		parentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sdk_mobo_image_picker"), null);
		addView(parentView);

		TextView title = (TextView) parentView.findViewById(ResourceHelper.getIdId("image_picker_title"));
		// The mode only chooses the title: 2 gets the activation wording, any other value the
		// general one.
		title.setText(ResourceHelper.getStringId(mode == 2 ? "ImagePickerView_title_active" : "ImagePickerView_title"));
		preview = (ImageView) parentView.findViewById(ResourceHelper.getIdId("image_picker_preview"));
		chooseButton = parentView.findViewById(ResourceHelper.getIdId("image_picker_choose"));
		closeButton = parentView.findViewById(ResourceHelper.getIdId("image_picker_close"));
		chooseButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		MEUtil.applyFontToViews(parentView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == closeButton) {
			closeButtonPressed();
		} else if (v == chooseButton) {
			Intent intent;
			int requestCode;
			// Below API level 19, ACTION_OPEN_DOCUMENT does not exist, so GET_CONTENT with request
			// 31 is used; from 19 on, the document picker with 32 is used. Both codes must match
			// what the result handler checks.
			if (Build.VERSION.SDK_INT < 19) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				requestCode = 31;
			} else {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				requestCode = 32;
			}
			// Set after either branch, so both chooser kinds are limited to images.
			intent.setType("image/*");
			try {
				MoboSDK.getInstance().getActivity().startActivityForResult(intent, requestCode);
			} catch (ActivityNotFoundException e) {
				Logger2.getInstance().error("ImagePickerView", "No image picker: " + e.getMessage());
			}
		}
	}

	/**
	 * Shrinks the picked picture into the cache and shows it; an empty path (cancelled pick)
	 * changes nothing.
	 */
	public static void onImagePicked() {
		if (current == null || TextUtils.isEmpty(imagePath)) {
			return;
		}
		try {
			// A null result means nothing is shown, and the preview stays as it was.
			File file = MEUtil.compressImageFile(new File(imagePath));
			if (file != null) {
				current.preview.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				current.preview.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger2.getInstance().error("ImagePickerView", "Image decode error: " + e.getMessage());
		}
	}
}
