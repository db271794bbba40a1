/*
 * Converts JSON text into plain Java values through Gson's tree parser, and writes such values
 * back as JSON text. parse yields a JsonElement tree, and toValue maps it recursively: objects
 * become JsonMap, arrays ArrayList, numbers go through toNumber, and JSON null is dropped.
 * JsonMap's getters call back into toText, copyToJsonMap and toListJsonMap. The writing side
 * (appendJson, appendString, formatNumber) serves both JsonMap.toJson and
 * JsonMapOrListJsonMap2JsonUtil. Malformed or null input makes the public methods return empty
 * results instead of throwing.
 */
package aym.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * json 解析帮助类：对象解析成 JsonMap，数组解析成 ArrayList；解析不了时返回空的 Map / List，不返回 null
 */
public class JsonParseHelper {

	/**
	 * 解析 json 对象
	 */
	public static JsonMap<String, Object> getJsonMap(String json) {
		JsonElement element = parse(json);
		if (element != null && element.isJsonObject()) {
			return toJsonMap(element.getAsJsonObject());
		}
		return new JsonMap<String, Object>();
	}

	/**
	 * 解析 json 对象，取 key 下的数组
	 */
	public static List<JsonMap<String, Object>> getJsonMap_List_JsonMap(String json, String key) {
		return getJsonMap(json).getList_JsonMap(key);
	}

	/**
	 * 解析 json 对象，取 key 下的对象
	 */
	public static JsonMap<String, Object> getJsonMap_JsonMap(String json, String key) {
		return getJsonMap(json).getJsonMap(key);
	}

	/**
	 * 解析 json 数组，只取其中的对象
	 */
	public static List<JsonMap<String, Object>> getList_JsonMap(String jsonArray) {
		JsonElement element = parse(jsonArray);
		if (element != null && element.isJsonArray()) {
			// Non-object elements are dropped, so "[{\"a\":1},2]" yields a list with one map.
			return toListJsonMap(toList(element.getAsJsonArray()));
		}
		return new ArrayList<JsonMap<String, Object>>();
	}

	/**
	 * 按 key 的路径取值，例如 {"Msg"}；取不到返回 null
	 */
	public static String getAttribute(String json, String[] path) {
		if (path == null || path.length == 0) {
			return null;
		}
		JsonMap<String, Object> map = getJsonMap(json);
		// Each step uses getJsonMap, so a missing or non-object key yields an empty map and the
		// last lookup returns null instead of throwing. For {"Data","Msg"} it reads Data, then Msg
		// inside it.
		for (int i = 0; i < path.length - 1; i++) {
			map = map.getJsonMap(path[i]);
		}
		return map.getString(path[path.length - 1]);
	}

	static JsonElement parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			// Gson reports malformed text with a RuntimeException; returning null here turns that
			// into the empty map or list upstream.
			return JsonParser.parseString(json.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** json 值转成 Java 值：对象 JsonMap，数组 ArrayList，null 不保留 */
	static Object toValue(JsonElement element) {
		// Returning null makes toJsonMap and toList skip the entry, so a key with a JSON null is
		// absent from the map and null array elements vanish, shortening the list.
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			return toJsonMap(element.getAsJsonObject());
		}
		if (element.isJsonArray()) {
			return toList(element.getAsJsonArray());
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			// The number's original text is passed on, so its digits are not first rounded through
			// a double.
			return toNumber(primitive.getAsString());
		}
		return primitive.getAsString();
	}

	private static Number toNumber(String text) {
		// Text with no '.', 'e' or 'E' is an integer: "42" gives Integer, "3000000000" gives Long,
		// and a value too big for long gives BigDecimal. "1.5" or "1e3" gives Double.
		if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
			try {
				long l = Long.parseLong(text);
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return (int) l;
				}
				return l;
			} catch (NumberFormatException e) {
				return new BigDecimal(text);
			}
		}
		return Double.parseDouble(text);
	}

	private static JsonMap<String, Object> toJsonMap(JsonObject object) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			Object value = toValue(entry.getValue());
			if (value != null) {
				map.put(entry.getKey(), value);
			}
		}
		return map;
	}

	private static ArrayList<Object> toList(JsonArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (JsonElement element : array) {
			Object value = toValue(element);
			if (value != null) {
				list.add(value);
			}
		}
		return list;
	}

	/** 取出 list 里的对象，放进新的 ArrayList */
	@SuppressWarnings("unchecked")
	static ArrayList<JsonMap<String, Object>> toListJsonMap(Collection<?> list) {
		// Items that are neither kind of map are dropped. JsonMap items are added as they are, so
		// the result shares them with the source.
		ArrayList<JsonMap<String, Object>> result = new ArrayList<JsonMap<String, Object>>();
		for (Object item : list) {
			if (item instanceof JsonMap) {
				result.add((JsonMap<String, Object>) item);
			} else if (item instanceof Map) {
				result.add(copyToJsonMap((Map<?, ?>) item));
			}
		}
		return result;
	}

	/**
	 * A shallow copy: values are not converted, and keys pass through String.valueOf, so a null
	 * key becomes "null".
	 */
	static JsonMap<String, Object> copyToJsonMap(Map<?, ?> source) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		for (Map.Entry<?, ?> entry : source.entrySet()) {
			map.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return map;
	}

	/** 值的文字：数字按整数写（5 而不是 5.0），对象和数组写成 json */
	static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number) {
			return formatNumber((Number) value);
		}
		if (value instanceof Map || value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			appendJson(sb, value);
			return sb.toString();
		}
		return value.toString();
	}

	/**
	 * For Double and Float, whole values below 1e15 in magnitude are written through long, so 5.0
	 * gives "5". Other finite values go through BigDecimal to avoid exponent form, so 1.0E-5 gives
	 * "0.00001".
	 */
	static String formatNumber(Number number) {
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return number.toString();
			}
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
			return new BigDecimal(number.toString()).toPlainString();
		}
		if (number instanceof BigDecimal) {
			BigDecimal bd = ((BigDecimal) number).stripTrailingZeros();
			// Trailing zeros are stripped, so 1.50 gives "1.5". A negative scale left by
			// stripping, as when 100 becomes 1E+2, is reset to 0 so the text is "100".
			return bd.scale() < 0 ? bd.setScale(0).toPlainString() : bd.toPlainString();
		}
		// Integer, Long and other Number types use their own toString.
		return number.toString();
	}

	/** 写出 json 文本 */
	static void appendJson(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number) {
			sb.append(formatNumber((Number) value));
		} else if (value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendString(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				appendJson(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendJson(sb, item);
			}
			sb.append(']');
		} else {
			// Strings and any other object are written as quoted, escaped text of toString.
			appendString(sb, value.toString());
		}
	}

	static void appendString(StringBuilder sb, String text) {
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
