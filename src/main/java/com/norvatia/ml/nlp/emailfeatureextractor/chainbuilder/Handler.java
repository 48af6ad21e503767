/*
 * Written as lambdas; Preprocessor.processRecord skips the remaining handlers of a line once one
 * returns false.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.chainbuilder;

/**
 * One link of a feature chain: handles what the chain shares and tells whether the chain goes on.
 */
@FunctionalInterface
public interface Handler<T> {
	boolean handle(T t);
}
