package aym.util.versionup;

/**
 * 版本查询回调，在主线程执行
 */
public interface IVersionSelectedCallBack {

	/**
	 * @param info        服务返回的原文
	 * @param versionName 当前安装的版本名
	 * @param versionCode 当前安装的版本号
	 * @return 是否需要由 VersionUpdateUtil 继续处理（目前未使用）
	 */
	boolean isUpdate(String info, String versionName, int versionCode);

	/**
	 * 联网失败
	 */
	void netError(String msg);
}
