/*
 * A HashMap of parsed JSON values whose getters convert whatever is stored to the type asked for.
 * They return a default rather than throw when a key is missing or its value has another type.
 * Values usually come from JsonParseHelper: JsonMap for objects, ArrayList for arrays, Integer,
 * Long, BigDecimal or Double for numbers, plus Boolean and String. Nested objects and arrays may
 * be stored either as maps and collections or as JSON text; getJsonMap and getList_JsonMap accept
 * both.
 */
package aym.util.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * json 对象，取值时按需要的类型转换
 */
public class JsonMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	/**
	 * 取字符串；没有这个 key 时返回 null，数组和对象返回 json 文本
	 */
	public String getString(String key) {
		// Goes through JsonParseHelper.toText: a stored Double 5.0 gives "5", and a nested map or
		// list gives its JSON text.
		return JsonParseHelper.toText(get(key));
	}

	/**
	 * 取字符串；没有这个 key 时返回 ""
	 */
	public String getStringNoNull(String key) {
		String value = getString(key);
		return value == null ? "" : value;
	}

	/**
	 * 取字符串；没有这个 key 或值为空时返回 defaultValue
	 */
	public String getStringNoNull(String key, String defaultValue) {
		String value = getString(key);
		// Unlike the one-argument form, an empty string also returns defaultValue.
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	/**
	 * Numbers are truncated by intValue, so 3.9 gives 3. Strings are trimmed and tried as an int,
	 * then as a double truncated toward zero: " 12 " gives 12, "3.9" gives 3, "abc" gives
	 * defaultValue. Booleans and other types also give defaultValue.
	 */
	public int getInt(String key, int defaultValue) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(text);
				} catch (NumberFormatException e1) {
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero number counts as true, so 0.5 gives true and 0 gives false.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Only these four texts are recognized (the words case-insensitively), so "yes" falls
			// through to defaultValue.
			if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
				return true;
			}
			if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
				return false;
			}
		}
		return defaultValue;
	}

	public float getFloat(String key) {
		// Narrowed from getDouble, so a missing or unparsable value gives 0 and large or precise
		// values lose precision.
		return (float) getDouble(key);
	}

	/**
	 * There is no default parameter: a missing, non-numeric or unparsable value gives 0.
	 */
	public double getDouble(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 取 key 下的对象；没有时返回空的 JsonMap
	 */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(String key) {
		Object value = get(key);
		// A stored JsonMap is returned itself, so changes to the result also change this map.
		// Other maps are copied with their keys turned into strings.
		if (value instanceof JsonMap) {
			return (JsonMap<String, Object>) value;
		}
		if (value instanceof Map) {
			return JsonParseHelper.copyToJsonMap((Map<?, ?>) value);
		}
		if (value instanceof String) {
			// A string is parsed as JSON object text; text that is not an object gives an empty
			// map.
			return JsonParseHelper.getJsonMap((String) value);
		}
		return new JsonMap<String, Object>();
	}

	/**
	 * 取 key 下的数组（值也可以是数组的 json 文本），返回新的 ArrayList；没有时返回空的 ArrayList
	 */
	public List<JsonMap<String, Object>> getList_JsonMap(String key) {
		Object value = get(key);
		if (value instanceof Collection) {
			// Elements that are not maps are dropped. JsonMap elements are shared, not copied.
			return JsonParseHelper.toListJsonMap((Collection<?>) value);
		}
		if (value instanceof String) {
			return JsonParseHelper.getList_JsonMap((String) value);
		}
		return new ArrayList<JsonMap<String, Object>>();
	}

	/**
	 * 转成 json 文本
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		// Numbers are written through formatNumber, so a stored 5.0 appears as 5.
		JsonParseHelper.appendJson(sb, this);
		return sb.toString();
	}
}
