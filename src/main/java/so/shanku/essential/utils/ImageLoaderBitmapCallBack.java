package so.shanku.essential.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import so.shanku.essential.app.MyApplication;

/**
 * Image loader listener that keeps every loaded picture in the application's bitmap map under its
 * address, so lists can show it again without loading it.
 */
public class ImageLoaderBitmapCallBack implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only completed loads that have both an address and a bitmap are stored. Failed and
		// cancelled loads leave the map as it is.
		if (imageUri != null && loadedImage != null) {
			MyApplication.getInstance().getBitmapHashMap().put(imageUri, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
