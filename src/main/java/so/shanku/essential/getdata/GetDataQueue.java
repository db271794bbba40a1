/*
 * Wraps a base request queue so that every request goes to GetDataConfing.ip. It strips the XML
 * envelope from the reply text and can pack a parameter map into one field that holds JSON. A
 * caller gives an action path, identifier and callback, sets parameters, then reads the reply
 * through getInfo.
 */
package so.shanku.essential.getdata;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 联网控制类帮助类
 */
public class GetDataQueue extends GetServicesDataQueue{
	
	public static final String Params_key = "Params_key";
	public GetDataQueue(){
		super.setIp(GetDataConfing.ip);
		super.setGet(false);
	}
	public GetDataQueue (int what,Object tag,String action,
			Map<String, String> params,GetServicesDataUtil.IGetServicesDataCallBack callBack){

		super(what,tag,false,GetDataConfing.ip,action,params,callBack);
	}
	@Override
	
	public String getInfo() {

		String info=super.getInfo();
		// 去掉服务返回的 xml 头和 <string> 包裹
		if (info!=null&& info.startsWith("<?xml")) {
			// Example: <?xml version="1.0"?><string xmlns="x">{"Code":0}</string> loses everything
			// up to the first '>', then the <string ...> tag, then the 9 characters of </string>,
			// leaving {"Code":0}. Null replies, or replies not starting with <?xml, come back
			// unchanged.
			info=info.substring(info.indexOf(">")+1).trim();
			if (info.startsWith("<string")) {
				info=info.substring(info.indexOf(">")+1).trim();
				if (info.endsWith("</string>")) {
					info=info.substring(0, info.length()-9);
				}

			}
		}
		
		return info;
	}
	/**
	 * 设置Map 参数 自动转换成json 串
	 *
	 * @param params
	 * if(key != GetDataQueue.Params_key) --> map.toJson
	 *
	 */
	public void setParamsNoJson(Map<String, Object> params){
		String jsonParamName = (String) params.get(GetDataQueue.Params_key);
		Map<String, String> stringParams = new HashMap<String, String>();
		// An absent, empty or "null" Params_key sends every entry as is, the Params_key entry
		// included when present. Each value is cast to String, so a value of another type throws
		// ClassCastException.
		if(jsonParamName == null || "".equals(jsonParamName) || "null".equals(jsonParamName)){
			for (String key : params.keySet()) {
				stringParams.put(key, (String) params.get(key));
			}
		}else{
			// Otherwise the map is copied, so the caller's map is left untouched. For example,
			// {Params_key=userInfo, name=a} becomes one field, userInfo, holding map2Json of
			// {name=a}.
			Map<String, Object> jsonValues = new HashMap<String, Object>();
			jsonValues.putAll(params);
			jsonValues.remove(GetDataQueue.Params_key);
			stringParams.put(jsonParamName, new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(jsonValues));
		}
		super.setParams(stringParams);
	}
	/**
	 * setParamsNoJson calls the base setParams directly, so it never passes through this override.
	 */
	@Override
	public void setParams(Map<String, String> params) {
		super.setParams(params);
	}

	
}
