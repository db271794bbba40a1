/*
 * Holds one HTTP request's inputs (address parts, GET or POST, form parameters and callback) and,
 * once GetServicesDataUtil has run it, the outcome. Callers fill it through the public constructor
 * or the setters. The package-private getters feed GetServicesDataUtil.request, which writes the
 * outcome back with setResult. The callback then reads isOk and getInfo on the main thread.
 */
package aym.util.getservicesdata;

import java.util.Map;

/**
 * 一次联网请求：请求地址、参数、回调，以及返回的结果
 */
public class GetServicesDataQueue {
	/** 请求标识，回调里用它区分是哪个请求 */
	public int what;
	/**
	 * Only toString reads this value; the request never uses it.
	 */
	private Object tag;
	private boolean isGet;
	private String ip;
	private String actionName;
	private Map<String, String> params;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack;

	/** 联网是否成功（HTTP 200 且读到了返回内容） */
	private boolean isOk;
	/** 服务返回的原文 */
	private String info;

	public GetServicesDataQueue() {
	}

	public GetServicesDataQueue(int what, Object tag, boolean isGet, String ip, String actionName,
			Map<String, String> params, GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.what = what;
		this.tag = tag;
		this.isGet = isGet;
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.callBack = callBack;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	/** null 表示没有参数 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setCallBack(GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.callBack = callBack;
	}

	public boolean isOk() {
		return isOk;
	}

	public String getInfo() {
		return info;
	}

	/** 请求地址：ip 与 actionName 直接拼接 */
	String getUrl() {
		// No separator is inserted, so ip must end where actionName begins: ip "a/" and actionName
		// "b" give "a/b". A null part counts as empty.
		return (ip == null ? "" : ip) + (actionName == null ? "" : actionName);
	}

	boolean isGet() {
		return isGet;
	}

	Map<String, String> getParams() {
		return params;
	}

	GetServicesDataUtil.IGetServicesDataCallBack getCallBack() {
		return callBack;
	}

	/**
	 * Written on the request's worker thread before the callback is posted to the main thread, so
	 * the callback sees this result.
	 */
	void setResult(boolean isOk, String info) {
		this.isOk = isOk;
		this.info = info;
	}

	@Override
	public String toString() {
		return "GetServicesDataQueue [what=" + what + ", tag=" + tag + ", isGet=" + isGet + ", url="
				+ getUrl() + ", params=" + params + ", isOk=" + isOk + ", info=" + info + "]";
	}
}
