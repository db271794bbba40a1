/*
 * Runs each GetServicesDataQueue on a shared pool of four daemon threads. A GET appends the form
 * to the URL; a POST sends it as a UTF-8 form body. The result is stored on the queue, and the
 * queue's callback is posted to the main looper. PENDING is a process-wide count, also used by
 * VersionUpdateUtil. It is incremented before submission and decremented only after the callback
 * has finished, even if the callback throws. Request failures do not reach the caller as
 * exceptions: they become isOk false, with the error body or null as info.
 */
package aym.util.getservicesdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import aym.util.log.Log;

/**
 * 联网取数据：请求在后台线程执行，结果在主线程交给请求自己的回调
 */
public class GetServicesDataUtil {
	private static final String TAG = "GetServicesDataUtil";
	/**
	 * Used for both the connect and the read timeout, in milliseconds: up to 15 s to connect, then
	 * up to 15 s for each read.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 尚未结束的请求数：提交请求时加一，该请求的回调在主线程执行完后减一
	 */
	public static final AtomicInteger PENDING = new AtomicInteger();

	/**
	 * Static, so every GetServicesDataUtil instance shares these four threads. Threads are named
	 * GetServicesData-1, -2 and so on, and are daemons so they do not keep the JVM from exiting.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GetServicesData-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler;

	/**
	 * The context is not kept; only a main-looper Handler is created, so an instance can be built
	 * on any thread.
	 */
	public GetServicesDataUtil(Context context) {
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 异步请求，完成后在主线程调用 queue 的回调
	 */
	public void getData(final GetServicesDataQueue queue) {
		// Incremented before submission, so PENDING already counts the request while it waits for
		// a free worker.
		PENDING.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					request(queue);
				} finally {
					// The post sits in finally, so the callback still runs and PENDING still drops
					// if request throws something its catch of Exception does not cover.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (queue.getCallBack() != null) {
									queue.getCallBack().onLoaded(queue);
								}
							} finally {
								PENDING.decrementAndGet();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Builds the final URL and sends the request, then records (true, body) only for HTTP 200. Any
	 * other code gives (false, error body or null). Any Exception, including a malformed URL from
	 * getUrl, gives (false, null).
	 */
	private void request(GetServicesDataQueue queue) {
		HttpURLConnection conn = null;
		try {
			String url = queue.getUrl();
			String form = encodeForm(queue.getParams());
			if (queue.isGet() && form.length() > 0) {
				// Keeps an existing query string: "a?x=1" with form "k=v" becomes "a?x=1&k=v", and
				// "a" becomes "a?k=v".
				url += (url.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (queue.isGet()) {
				conn.setRequestMethod("GET");
			} else {
				// For POST the form, possibly empty, becomes the body. The fixed length must be
				// set before getOutputStream so the body streams with a known Content-Length.
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// Reading the response code completes the exchange if it has not happened yet, so it
			// comes after the body is written.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				queue.setResult(true, read(conn.getInputStream()));
			} else {
				Log.e(TAG, queue.getUrl() + " : HTTP " + code);
				// getErrorStream can be null when the server sent no error body, hence the null
				// check.
				InputStream err = conn.getErrorStream();
				queue.setResult(false, err == null ? null : read(err));
			}
		} catch (Exception e) {
			Log.e(TAG, queue.getUrl() + " : " + e);
			queue.setResult(false, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins key=value pairs with '&' in the map's iteration order, URL-encoding both sides as
	 * UTF-8, so a space becomes '+'. A null value yields "key=". A null or empty map yields an
	 * empty string, which adds nothing to a GET.
	 */
	private static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Collects the whole stream before decoding it as UTF-8, so a multi-byte character split
	 * across two 4096-byte reads still decodes correctly. The stream is closed even if a read
	 * fails.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static interface IGetServicesDataCallBack {
		void onLoaded(GetServicesDataQueue entity);
	}
}
