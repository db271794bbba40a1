// Stand-in for the Umeng social SDK's single-sign-on handler (com.umeng.socialize.sso.UMSsoHandler),
// which cannot be had here.
package com.umeng.socialize.sso;

import android.content.Intent;

/** Takes the answer a platform's sign-in app returns to the activity. */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
