package so.shanku.essential.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for choosing a picture and cropping it square through the system gallery and crop
 * screens. The cropping ones return the cropped picture as the Bitmap extra "data".
 */
public class CropImage {

	/** Side of the square picture the crop returns, in pixels. */
	private static final int OUTPUT_SIZE = 200;

	/**
	 * Picks a picture from the gallery (Android 4.4 and later); the result's data is its Uri,
	 * which the caller crops with getSquareCropImageIntent.
	 */
	public static Intent getImageClipIntent_KITKAT() {
		// ACTION_PICK on the images Uri returns a content Uri and does no cropping.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Picks a picture from the gallery and crops it square in one step (before Android 4.4).
	 */
	public static Intent getSquareImageClipIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putSquareCropExtras(intent);
		return intent;
	}

	/**
	 * Crops the picture at uri square.
	 */
	public static Intent getSquareCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		putSquareCropExtras(intent);
		return intent;
	}

	private static void putSquareCropExtras(Intent intent) {
		// Equal aspect values and equal output sizes give a 200x200 square. return-data makes the
		// crop screen put the result in the "data" extra.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_SIZE);
		intent.putExtra("outputY", OUTPUT_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
	}
}
