/*
 * Parses a reply as JSON, compares its Code field, and shows the Msg field as a short toast when a
 * check fails. Each method returns the outcome of its check. By Code: -1 makes isOK false and
 * isError true, both with a toast. Code 1 makes isCodeIsNot1 false, with a toast. Only Code 0
 * makes isOkAndCodeIsNot1 and isCodeSuccess true; any other Code makes them show a toast.
 */
package so.shanku.essential.getdata;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.toast.Toast;

import so.shanku.essential.R;

/**
 * 吐司获取联网请求的数据错误信息
 */
public class ShowGetDataError {
	private static final String TAG = ShowGetDataError.class.getSimpleName();

	/**
	 * 显示网络错误
	 */
	public static void showNetError(Context context){
		// Shows the app's neterror string resource, not text from a reply.
		Toast.makeText(context, context.getString(R.string.neterror), android.widget.Toast.LENGTH_SHORT).show();
	}
	/**
	 * 请求是否成功
	 * 
	 * @return Code不为-1返回true，否则提示错误信息并返回false
	 */
	public static boolean isOK(Context context,String jsonstr) {
		boolean result=false;
		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(jsonstr);
		// Any Code but -1 passes, so 0 and 1 both count as success here.
		if (data.getInt(JsonKeys.Key_Code) != -1) {
			result=true;
		}else{
			Toast.makeText(context,data.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * 数据为错误
	 *
	 * @return 数据为错误返回true，其他情况返回false
	 */
	public static boolean isError(Context context,String jsonstr) {
		boolean result=false;
		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(jsonstr);
		if (data.getInt(JsonKeys.Key_Code) == -1) {//Code==-1即为错误
			Toast.makeText(context,data.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
			result=true;
		}
		return result;
	}


	/**
	 *code 不是1
	 * @return code 不是1返回true，其他情况返回false
	 */
	public static boolean isCodeIsNot1(Context context,String jsonstr) {
		boolean result=false;
		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(jsonstr);
		// The toast appears only for Code 1, the case that returns false. Codes -1 and 0 return
		// true without a toast.
		if (data.getInt(JsonKeys.Key_Code) == 1) {
			Toast.makeText(context,data.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}else{
			result=true;
		}
		return result;
	}

	/**
	 *code 是0
	 * @return code 是0返回true，其他情况返回false
	 */
	public static boolean isOkAndCodeIsNot1(Context context,String jsonstr) {
		boolean result=false;
		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(jsonstr);
		// Same check and toast as isCodeSuccess below.
		if (data.getInt(JsonKeys.Key_Code) == 0) {
			result=true;
		}else{
			Toast.makeText(context,data.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	/**
	 *code 是0
	 * @return code 是0返回true，其他情况返回false
	 */
	public static boolean isCodeSuccess(Context context,String jsonstr) {
		boolean result=false;
		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(jsonstr);
		if (data.getInt(JsonKeys.Key_Code) == 0) {
			result=true;
		}else{
			Toast.makeText(context,data.getString(JsonKeys.Key_Msg), android.widget.Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
