package com.zoho.conf;

/**
 * Stand-in for the maker's configuration library, which is not served: a setting is read from
 * the system property of the same name.
 */
public class Configuration {

	/**
	 * The system property key as an integer, else defaultValue.
	 */
	public static int getInteger(String key, int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}
}
