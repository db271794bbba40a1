/*
 * Checks for a newer app version, and downloads and opens an APK. doSelectVersion wraps its
 * arguments in a GetServicesDataQueue and runs it through GetServicesDataUtil. Then, on the main
 * thread, it reads the installed version from PackageManager and passes it to the callback with
 * the server's raw reply; the reply is not interpreted here. doUpdateVersion downloads on its own
 * daemon thread, then on the main thread either shows an error toast or starts the package
 * installer. Both paths stay counted in GetServicesDataUtil.PENDING until their main-thread step
 * ends.
 */
package aym.util.versionup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.log.Log;
import aym.view.toast.ToastUtil;

import com.example.aymutilused2.R;

/**
 * 版本检查与更新：查询服务上的版本信息，下载新版本安装包并打开安装
 */
public class VersionUpdateUtil {
	private static final String TAG = "VersionUpdateUtil";
	/**
	 * Connect and read timeouts for the APK download, in milliseconds.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Held for the object's lifetime; it is used for package info, strings, toasts and
	 * startActivity.
	 */
	private final Context context;
	private final Handler handler;

	private VersionUpdateUtil(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Each call returns a new instance; nothing is cached.
	 */
	public static VersionUpdateUtil init(Context context) {
		return new VersionUpdateUtil(context);
	}

	/**
	 * 查询版本：请求 ip + action，在主线程把服务返回的原文和当前安装的版本名、版本号交给 callBack
	 */
	public void doSelectVersion(String ip, String action, Map<String, String> params, boolean isGet,
			final IVersionSelectedCallBack callBack) {
		// what 0 and tag null, because only this callback reads the queue.
		GetServicesDataQueue queue = new GetServicesDataQueue(0, null, isGet, ip, action, params,
				new GetServicesDataUtil.IGetServicesDataCallBack() {
					@Override
					public void onLoaded(GetServicesDataQueue entity) {
						// Without a callback the reply is discarded, but the request is still
						// made.
						if (callBack == null) {
							return;
						}
						if (entity.isOk()) {
							// If the package lookup fails, "" and 0 are passed instead.
							String versionName = "";
							int versionCode = 0;
							try {
								PackageInfo info = context.getPackageManager()
										.getPackageInfo(context.getPackageName(), 0);
								versionName = info.versionName;
								versionCode = info.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								Log.e(TAG, e.toString());
							}
							// The returned boolean is ignored.
							callBack.isUpdate(entity.getInfo(), versionName, versionCode);
						} else {
							// On failure, info is the error body of a non-200 reply, or null after
							// an exception.
							callBack.netError(entity.getInfo());
						}
					}
				});
		// A new GetServicesDataUtil per call is cheap, because the thread pool it uses is static
		// and shared.
		new GetServicesDataUtil(context).getData(queue);
	}

	/**
	 * 下载安装包到 saveFile，完成后打开安装
	 *
	 * @param iconRes 通知图标（不显示通知，未使用）
	 * @param install 下载完成后是否打开安装
	 */
	public void doUpdateVersion(final String apkUrl, final String saveFile, String appName, int iconRes,
			final boolean install) {
		final ToastUtil toast = ToastUtil.initToast(context);
		toast.showToast(context.getString(R.string.text_downLoad_background, appName));
		// Incremented before the thread starts and decremented in the posted finally, so PENDING
		// includes the download until its main-thread step ends.
		GetServicesDataUtil.PENDING.incrementAndGet();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(apkUrl, new File(saveFile));
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (!ok) {
								toast.showToast(R.string.text_downLoad_queue_error);
							} else if (install) {
								// The file is opened with a file URI. FLAG_ACTIVITY_NEW_TASK is
								// needed when the context is not an Activity.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(saveFile)),
										"application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						} finally {
							GetServicesDataUtil.PENDING.decrementAndGet();
						}
					}
				});
			}
		}, "VersionDownload");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Creates missing parent directories, then copies the HTTP 200 body into the file in 8 KiB
	 * chunks, truncating any existing file. Returns true only when the whole body was copied; a
	 * non-200 code or any exception is logged and gives false.
	 */
	private static boolean download(String apkUrl, File file) {
		HttpURLConnection conn = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 reply returns before the file is opened, so nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, apkUrl + " : HTTP " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even if a read or write fails; that exception then
				// reaches the catch and yields false.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, apkUrl + " : " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
