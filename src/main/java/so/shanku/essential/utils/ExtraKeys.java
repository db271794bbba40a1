package so.shanku.essential.utils;

/**
 * 通用的 intent传参key
 */
public class ExtraKeys {

	/**
	 * 所有返回的 数据key   
	 */
	public static final String Key_Msg1 = "msg1";
	/**
	 * 所有返回的 数据key   
	 */
	public static final String Key_Msg2 = "msg2";
	/**
	 * 所有返回的 数据key   
	 */
	public static final String Key_Msg3 = "msg3";
	/**
	 * 所有返回的 数据key   
	 */
	public static final String Key_Msg4 = "msg4";
	/**
	 * 所有返回的 数据key   
	 */
	public static final String Key_Msg5 = "msg5";
}
