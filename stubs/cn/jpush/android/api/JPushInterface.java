// Stand-in for the JPush push SDK's entry point (cn.jpush.android.api.JPushInterface), which cannot
// be had here. No push service runs; the registration id is this device's own id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";
	private static final String KEY_ID = "registration_id";

	private JPushInterface() {
	}

	/**
	 * The id this device is registered under: made once, kept in the app's preferences, the same on
	 * every later call.
	 */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
