package com.telnedex.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {

	/**
	 * Loads the named properties file from the classpath, anew on every call.
	 */
	public Properties getProperties(String name) {
		Properties properties = new Properties();
		try (InputStream in = Util.class.getClassLoader().getResourceAsStream(name)) {
			// A missing resource gives a null stream, which Properties.load rejects with a
			// NullPointerException, not an IOException.
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as not empty.
		return str == null || str.length() == 0;
	}
}
