/*
 * Turns maps and lists of maps into JSON text by recursion: map2Json writes each entry and hands
 * list values to listJsonMap2Json, which calls map2Json again for each element. A value whose text
 * parses as a non-empty list of JSON objects is embedded as an array instead of being quoted.
 */
package so.shanku.essential.utils;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds JSON text by hand from maps and lists; keys and string values are quoted and escaped as JSON
 * strings.
 */
public class MyJsonMapOrList2JsonStrUtils<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	// K 和V 的类型只能是 字符串和map
	public String map2Json(Map<K, V> data) {
		if (data == null || data.size() == 0) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder("{");
		Set<K> ks = data.keySet();
		for (K k : ks) {
			
			sb.append(new JsonPrimitive(k.toString()) + ":");
			V v = data.get(k);
			// Numbers and null are written unquoted.
			if (v == null || v instanceof Number ) {
				sb.append(v+",");
			} 
			else if (v.getClass().equals(ArrayList.class)) {
				// Matching uses exact classes, so a List or Map of any other class goes to the
				// last branch and is handled through its toString text.
				sb.append(listJsonMap2Json((List<? extends Map<K, V>>) v) + ",");
			} else if (v.getClass().equals(HashMap.class)) {
				sb.append(map2Json((Map<K, V>) v) + ",");
			} else  if(v.getClass().equals(JsonMap.class)) {
				sb.append(map2Json((Map<K, V>) v) + ",");
			} else{
				// Tries to read the value's text as a list of JSON objects; if that yields an
				// empty list, the text is written as a quoted string instead.
				ArrayList<JsonMap<String, Object>> temp = (ArrayList<JsonMap<String, Object>>) JsonParseHelper.getList_JsonMap(v.toString());
				if (!temp.isEmpty()) {
					sb.append(listJsonMap2Json((List) temp) + ",");
				}else{
					sb.append(new JsonPrimitive(v.toString()) + ",");
				}
			}
		}
		// Removes the trailing comma; every branch appends one and the empty map has already
		// returned, so a comma is always there.
		sb.deleteCharAt(sb.length() - 1);
		sb.append("}");
		return sb.toString();
	}

	public String listJsonMap2Json(List<? extends Map<K, V>> data) {
		if (data == null || data.size() == 0) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder("[");
		for (Map<K, V> map : data) {
			sb.append(map2Json(map) + ",");
		}
		// Drops the comma after the last element; the empty list returned earlier.
		sb.deleteCharAt(sb.length() - 1);
		sb.append("]");
		return sb.toString();
	}
}
