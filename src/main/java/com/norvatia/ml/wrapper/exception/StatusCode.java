/*
 * The codes an MLException carries; INTERNAL_SERVER_ERROR is its default.
 */
package com.norvatia.ml.wrapper.exception;

public enum StatusCode {
	BAD_REQUEST, INTERNAL_SERVER_ERROR
}
