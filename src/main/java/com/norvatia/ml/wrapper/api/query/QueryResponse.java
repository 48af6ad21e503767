/*
 * Each subclass decides whether toJSON builds a new object or returns one it holds.
 */
package com.norvatia.ml.wrapper.api.query;

import org.json.JSONObject;

/**
 * Base of every job's result; a caller reads it through toJSON().
 */
public abstract class QueryResponse {

	public abstract JSONObject toJSON();
}
