/*
 * Holds a server response envelope (code, data and three message fields) parsed by Gson, plus
 * static helpers that parse JSON text and remap loosely typed objects into model classes through
 * one shared Gson instance. Because data is typed as Object, getDataObject writes it back to a
 * JSON tree and reads that tree into the requested class. Parse failures are logged and return
 * null instead of throwing.
 */
package vn.lanbevan.sdk.payment.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import vn.lanbevan.sdk.payment.utils.PaymentLog;

public class ApiResponse {
	@SerializedName("code")
	private int code;
	
	@SerializedName("data")
	private Object data;
	
	@SerializedName("desc")
	private String desc;
	
	@SerializedName("msg")
	private String msg;
	
	@SerializedName("message")
	private String message;

	// Whole-number doubles are serialized without a fractional part
	public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Double.class,
			new JsonSerializer<Double>() {
				@Override
				public JsonElement serialize(Double value, Type type,
						JsonSerializationContext context) {
					// Whole values lose the fraction: 5.0 equals its long value 5 and is written
					// as 5, while 5.5 fails the test and stays 5.5.
					if (value == value.longValue())
						return new JsonPrimitive(value.longValue());
					return new JsonPrimitive(value);
				}
			}).create();

	public static <T> T fromJson(String json, Class<T> clas) {
		T obj = null;
		// Null or empty text returns null before any parsing; otherwise the text is parsed once to
		// check syntax and a second time into the target class.
		if (!TextUtils.isEmpty(json) && isJSONValid(json)) {
			try {
				obj = GSON.fromJson(json, clas);
			} catch (JsonSyntaxException e) {
				PaymentLog.logError(e, "Parse Json Error");
			}
		}
		return obj;
	}

	public static boolean isJSONValid(String jsonInString) {
		try {
			// Parsing into Object only tests the syntax; the parsed value is thrown away.
			GSON.fromJson(jsonInString, Object.class);
			return true;
		} catch (com.google.gson.JsonSyntaxException ex) {
			PaymentLog.logError(ex, "Parse Json Error");
			return false;
		}
	}

	public static <T> T convert(Object obj, Class<T> clas) {
		T object = null;
		if (obj != null) {
			try {
				// Round-trips through a JsonElement tree, so a generic map or list can be read
				// into a model class without going through a string.
				object = GSON.fromJson(
						GSON.toJsonTree(obj), clas);
			} catch (JsonSyntaxException e) {
				PaymentLog.logError(e, "Parse Json Error");
			}
		}
		return object;
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}
	
	public <T> T getDataObject(Class<T> clas) {
		T object = null;
		if (data != null) {
			try {
				object = GSON.fromJson(
						GSON.toJsonTree(data), clas);
			} catch (JsonSyntaxException e) {
				// Unlike convert, this failure is logged without the exception itself.
				PaymentLog.debug("Parse Json Error");
			}
		}
		return object;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Message{" + "code='" + code + '\'' + ", data=" + data
				+ ", desc='" + desc + '\'' + ", msg='" + msg + '\''
				+ ", message='" + message + '\'' + '}';
	}
}
