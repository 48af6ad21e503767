/*
 * Lets a lambda that throws a checked exception stand where a java.util.function.Function is
 * expected.
 */
package com.norvatia.ml.wrapper.util;

import java.util.function.Function;

public class CustomLambdaUtils {

	@FunctionalInterface
	public interface FunctionWithExceptions<T, R, E extends Exception> {
		R apply(T t) throws E;
	}

	/**
	 * Wraps a lambda that throws a checked exception into a Function that rethrows that same
	 * exception unchanged, so the caller can still catch it.
	 */
	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionWithExceptions<T, R, E> function) throws E {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception exception) {
				// Erasure leaves the cast to E unchecked, so the original exception is thrown
				// without a wrapper; the return after it is never reached.
				throwAsUnchecked(exception);
				return null;
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void throwAsUnchecked(Exception exception) throws E {
		throw (E) exception;
	}
}
