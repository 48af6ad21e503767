/*
 * Whitespace-only strings such as "  \t" count as having no value.
 */
package com.norvatia.ml.wrapper.util;

public class Utils {

	/**
	 * True for a string that is not null and not blank.
	 */
	public static boolean hasValue(String value) {
		return value != null && !value.isBlank();
	}
}
