/*
 * map2Json and listJsonMap2Json recurse through appendValue. Number and boolean formatting and
 * string escaping are delegated to JsonParseHelper. Null or empty input yields "{}" or "[]" rather
 * than "null".
 */
package aym.util.json;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Map 或 Map 的 List 转成 json 文本。
 * 数字、布尔不加引号；Map、List 按 json 写出；其他值若本身是 json 数组文本则按数组写出，否则写成字符串。
 */
public class JsonMapOrListJsonMap2JsonUtil<K, V> {

	public String map2Json(Map<K, V> data) {
		if (data == null || data.size() == 0) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<K, V> entry : data.entrySet()) {
			JsonParseHelper.appendString(sb, String.valueOf(entry.getKey()));
			sb.append(':');
			appendValue(sb, entry.getValue());
			sb.append(',');
		}
		// The map is non-empty here, so a trailing comma always exists to remove.
		sb.deleteCharAt(sb.length() - 1);
		sb.append('}');
		return sb.toString();
	}

	public String listJsonMap2Json(List<? extends Map<K, V>> data) {
		if (data == null || data.size() == 0) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder("[");
		for (Map<K, V> map : data) {
			sb.append(map2Json(map)).append(',');
		}
		// A null element in the list is written as "{}" by map2Json.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(']');
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private void appendValue(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			JsonParseHelper.appendJson(sb, value);
		} else if (value instanceof Map) {
			// Keys of nested maps also pass through String.valueOf, so non-string keys become
			// their text.
			sb.append(map2Json((Map<K, V>) value));
		} else if (value instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendValue(sb, item);
			}
			sb.append(']');
		} else {
			// The text is reparsed as an array: "[{\"a\":1}]" is written as a real array.
			// Non-object elements are dropped, so "[{\"a\":1},3]" loses the 3. Text with no
			// objects, such as "[1,2]" or "abc", becomes a quoted string.
			List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(value.toString());
			if (!list.isEmpty()) {
				sb.append(listJsonMap2Json((List<? extends Map<K, V>>) (List<?>) list));
			} else {
				JsonParseHelper.appendString(sb, value.toString());
			}
		}
	}
}
