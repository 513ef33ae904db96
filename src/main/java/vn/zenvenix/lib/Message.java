package vn.zenvenix.lib;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Response envelope shared by SDK calls. data stays an untyped tree until getDataObject maps it.
 */
public class Message {

	private static final String TAG = "MESSAGE GSON";

	/**
	 * Gson instance
	 */

	public static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
				// Whole-valued doubles are written as integers, e.g. 3.0 becomes 3 and 3.5 stays
				// 3.5. NaN and values outside long range fail the comparison and stay doubles.
				@Override
				public JsonElement serialize(Double src, Type typeOfSrc,
						JsonSerializationContext context) {
					return (src == src.longValue()) ? new JsonPrimitive(src
							.longValue()) : new JsonPrimitive(src);
				}
			}).create();

	/**
	 * Check valid JSON string
	 * 
	 * @param jsonInString
	 */
	public static boolean isJSONValid(String jsonInString) {
		// This only checks syntax. An empty string parses to null without an exception, so it
		// counts as valid here; fromJson rejects it separately.
		try {
			GSON.fromJson(jsonInString, Object.class);
			return true;
		} catch (JsonSyntaxException ex) {
			return false;
		}
	}

	/**
	 * create message from json
	 * 
	 * @param json
	 *            json string
	 * @param typeOfT
	 *            type of return value
	 * @return Return a object of the type.
	 */
	public static <T> T fromJson(String json, Class<T> typeOfT) {
		T t = null;
		// Null, empty or unparseable input is logged and returns null. A mapping failure also
		// returns null, so callers must check.
		if (json != null && !"".equals(json) && isJSONValid(json)) {
			try {
				t = GSON.fromJson(json, typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "json fail: " + json);
		}
		return t;
	}

	public static String toJson(Object obj) {
		// Returns null if serialization throws.
		String s = null;
		try {
			s = GSON.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private String code;
	private Object data;
	private String desc;
	private String message;
	private String msg;

	public byte[] getByteData() {
		// Uses the platform default charset.
		return toJson().getBytes();
	}

	/**
	 * code transfer Status.
	 * 
	 * @return Status message from response.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Get data object from message.
	 * 
	 * @return data object
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Get data object from Message and parse to Object of the specified
	 * typeOfT.
	 * 
	 * @param typeOfT
	 *            object type for fromJson.
	 * @return data object to Object of the specified type.
	 */
	public <T> T getDataObject(Class<T> typeOfT) {
		T t = null;
		if (data != null) {
			try {
				// data arrives as generic maps, lists and Doubles, so it is turned back into a
				// tree and mapped to the requested type. Returns null when data is absent or
				// mapping fails.
				t = GSON.fromJson(GSON.toJsonTree(data), typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t;
	}

	/**
	 * Get data object from Message and parse to Object of the specified
	 * typeOfT.
	 * 
	 * @param typeOfT
	 *            object type for fromJson.
	 * @return data object to Object of the specified type.
	 */
	public <T> T getDataObject(Type typeOfT) {
		T t = null;
		if (data != null) {
			try {
				t = GSON.fromJson(GSON.toJsonTree(data), typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t;
	}

	/**
	 * get Desceiption of Message
	 * 
	 * @return Information about your approach status.
	 */
	public String getDesc() {
		return desc;
	}

	public String getMessage() {
		return message;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Set code for transfering Status.
	 * 
	 * @param code
	 *            Status message from response.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * set data object
	 * 
	 * @param data
	 *            Data response
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * set desceiption of message
	 * 
	 * @param desc
	 *            information about your approach status.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Convert this Message to JSON string.
	 * 
	 * @return JSON string.
	 */
	public String toJson() {
		return GSON.toJson(this);
	}

	@Override
	public String toString() {
		return "Message [code=" + code + ", data=" + data + ", desc=" + desc
				+ ", msg=" + msg + ", message=" + message + "]";
	}
}
