/*
 * A Jackson 1 serializer that writes each Date as a formatted JSON string rather than Jackson's
 * default numeric timestamp.
 */
package com.telnedex.common;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a Date as "yyyy-MM-dd HH:mm:ss", the pattern BaseSessionMgr's Gson reads.
 */
public class CustomDateSerialize extends JsonSerializer<Date> {

	@Override
	public void serialize(Date date, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// A new SimpleDateFormat on every call, because that class is not thread-safe; the JVM's
		// default time zone applies.
		gen.writeString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}
}
