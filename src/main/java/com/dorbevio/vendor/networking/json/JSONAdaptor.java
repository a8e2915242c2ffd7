/*
 * Holds one shared Gson built by register(), which toJSON and fromJSON use to convert objects to
 * and from pretty-printed JSON; Date values travel as epoch milliseconds through the two nested
 * adapters.
 */
package com.dorbevio.vendor.networking.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.dorbevio.vendor.exception.DorbevioException;

import java.lang.reflect.Type;
import java.util.Date;

public class JSONAdaptor {

	/**
	 * Null until register() runs, so getGson returns null and toJSON or fromJSON throw
	 * NullPointerException if called first.
	 */
	private static Gson gson;
	
	public static void register() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		gson = gsonBuilder.create();
	}
	
	public static Gson getGson() {
		return gson;
	}

	public static <T> String toJSON(T t) throws DorbevioException {
		// Serializes by the runtime class, so a subclass's own fields are included; a null t
		// throws here.
		return gson.toJson(t, t.getClass());
	}

	public static <T> T fromJSON(String json, Class<T> classOfT) throws JsonSyntaxException, DorbevioException {
		return gson.fromJson(json, classOfT);
	}

	private static class DateSerializer implements JsonSerializer<Date> {
		public DateSerializer() {
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.getTime());
		}
	}

	private static class DateDeserializer implements JsonDeserializer<Date> {

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			String date = json.getAsString();
			// A blank string gives null; otherwise text such as "1000" becomes new Date(1000), and
			// non-numeric text throws NumberFormatException.
			if(date == null || date.trim().length() == 0)  return null;
			return new Date(Long.parseLong(date));
		}

	}
}
