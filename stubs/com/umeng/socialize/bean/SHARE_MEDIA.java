// Stand-in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which
// cannot be had here.
package com.umeng.socialize.bean;

/** The sign-in platforms the app offers. */
public enum SHARE_MEDIA {
	SINA, QQ, WEIXIN
}
