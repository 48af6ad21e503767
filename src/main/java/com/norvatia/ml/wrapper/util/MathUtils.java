package com.norvatia.ml.wrapper.util;

public class MathUtils {

	/**
	 * Rounds half up to two decimals: 77.7777 gives 77.78.
	 */
	public static double twoDecimalFormat(double value) {
		// Negative halves also round up, toward zero: -0.125 gives -0.12.
		return Math.round(value * 100.0D) / 100.0D;
	}
}
