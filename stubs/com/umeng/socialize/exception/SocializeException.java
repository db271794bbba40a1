// Stand-in for the Umeng social SDK's error type (com.umeng.socialize.exception.SocializeException),
// which cannot be had here.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
