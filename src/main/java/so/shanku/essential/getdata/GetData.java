/*
 * Sends a form-encoded POST synchronously on the calling thread and reports the outcome to an
 * Android Handler as a message. The message's what-code marks success, a non-200 status, a network
 * error or any other error. On success the message object carries the body text and arg1 carries
 * the caller's mark. The finally block releases the request and the client in every case.
 */
package so.shanku.essential.getdata;

import android.os.Handler;

import aym.util.log.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import so.shanku.essential.R;
import so.shanku.essential.utils.LogUtil;

public class GetData {
	
	/**
	 * 发送post请求，结果通过handler返回
	 * @param handler
	 * @param url
	 * @param params
	 * @param mark
	 */
	public static void doPost(Handler handler, String url,List<NameValuePair> params,int mark) {
		 // Declared outside the try so that finally can release them; they stay null if setup
		 // fails before they are assigned.
		 HttpClient httpClient = null;
		 HttpPost httpPost = null;
		try {
			// A null list becomes an empty one, so the entity still builds and sends an empty form
			// body.
			if(params==null){
				params = new ArrayList<NameValuePair>();
			}
			//发送post请求
			httpClient= new DefaultHttpClient();
			httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			LogUtil.d("GetData", ""+httpPost);
			//发出请求，获取结果
		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    // Only status 200 counts as success; any other status, such as 404 or 500, sends
		    // msgResultFailure and leaves the body unread.
		    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    	
				// 请求和响应成功
		    	Log.i("code=", ""+httpResponse.getStatusLine());
				// 获得响应信息
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				LogUtil.d("GetData","strResult:"+strResult);
				// Unless mark is 800, the body is cut from the first "{" to the last "}"
				// inclusive, so "x{"a":1}y" becomes "{"a":1}". A body without "{" makes substring
				// throw, and the last catch reports that as msgServerError.
				if(mark!=800){
					strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1); // 过滤文本
				}
				// The mark goes in arg1 so a shared handler can tell which request answered; arg2
				// is always 0.
				handler.sendMessage(handler.obtainMessage(R.id.msgResultSuccess,mark,0,strResult));
		    } else {
		    	handler.sendEmptyMessage(R.id.msgResultFailure);
		    	
		    }
		} catch (ClientProtocolException e) {
			// These four catches all report msgTimeOut. They must come before the IOException
			// catch because ConnectException and ConnectTimeoutException are IOException subtypes.
			e.printStackTrace();
        	handler.sendEmptyMessage(R.id.msgTimeOut);
			Log.e("GetData", "1printStackTrace:" + e);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
        	handler.sendEmptyMessage(R.id.msgTimeOut);
			Log.e("GetData", "2printStackTrace:" + e);
		} catch (ConnectException e) {
			e.printStackTrace();
        	handler.sendEmptyMessage(R.id.msgTimeOut);
			Log.e("GetData", "3printStackTrace:" + e);
		} catch (SocketException e) {
			e.printStackTrace();
        	handler.sendEmptyMessage(R.id.msgTimeOut);
			Log.e("GetData", "4printStackTrace:" + e);
		} catch (IOException e) {
			e.printStackTrace();
        	// Other I/O failures, such as errors while reading the body, report msgServerError.
        	handler.sendEmptyMessage(R.id.msgServerError);
			Log.e("GetData", "5printStackTrace:" + e);
		} catch (Exception e) {
			e.printStackTrace();
        	handler.sendEmptyMessage(R.id.msgServerError);
			Log.e("GetData", "6printStackTrace:" + e);
		} finally {
			if (httpPost != null) {
	        	httpPost.abort();
			}
			if (httpClient != null) {
				// A connection kept alive after the body was read is closed with the client's manager.
				httpClient.getConnectionManager().shutdown();
			}
	    }
	}
	
}
