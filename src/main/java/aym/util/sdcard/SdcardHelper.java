/*
 * Reports whether external storage is in the mounted, read-write state.
 */
package aym.util.sdcard;

import android.os.Environment;

/**
 * SD卡帮助类
 */
public class SdcardHelper {

	/**
	 * SD卡是否已挂载
	 */
	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
