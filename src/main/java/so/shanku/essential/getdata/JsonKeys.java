/*
 * Names of JSON fields read from replies: Code and Msg drive ShowGetDataError, and name and id
 * keys exist in both capitalised and lowercase spellings.
 */
package so.shanku.essential.getdata;

/**
 * 规范联网获取Json的key值
 */
public class JsonKeys {
	public static final String Key_Code = "Code";
	public static final String Key_Msg = "Msg";
	public static final String Key_Info = "Info";
	public static final String Key_ObjId = "Id";
	public static final String Key_ObjName = "Name";
	public static final String Key_Objname = "name";
	public static final String Key_Objid = "id";
}
