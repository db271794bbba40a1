// Stand-in for the Umeng social SDK's settings (com.umeng.socialize.bean.SocializeConfig), which
// cannot be had here.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/**
	 * The handler waiting for the platform app's answer under this request code. The stand-in signs
	 * in without opening a platform app, so no request code has one: always null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
