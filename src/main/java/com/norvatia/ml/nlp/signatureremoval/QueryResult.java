/*
 * Holds one JSON object, replaced whole by setCleanedContent and returned as that same object by
 * toJSON; before any set, it is empty.
 */
package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.wrapper.api.query.QueryResponse;

import org.json.JSONObject;

/**
 * The cleaned content of each email, as cleanedContent1, cleanedContent2, ...
 */
public class QueryResult extends QueryResponse {

	private JSONObject cleanedContent = new JSONObject();

	public void setCleanedContent(JSONObject cleanedContent) {
		this.cleanedContent = cleanedContent;
	}

	@Override
	public JSONObject toJSON() {
		return cleanedContent;
	}
}
