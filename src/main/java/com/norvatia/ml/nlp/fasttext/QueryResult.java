/*
 * Appends one entry per addResult call and wraps them all under a results key in toJSON.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.util.NLPConstants;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.api.query.QueryResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry per query, in query order: the top labels with their probability for
 * classification, the nearest words with their similarity for word embeddings.
 */
public class QueryResult extends QueryResponse {

	private final JSONArray results = new JSONArray();

	/**
	 * Ordering and the topK cut are left to NLPUtils.orderedJSONObject; the two modes differ only
	 * in their key names, which the tests read as label and probScore or as word and similarity.
	 */
	public void addResult(Map<String, Double> result, int topK, boolean isClassification) {
		if (isClassification) {
			results.put(NLPUtils.orderedJSONObject(result, topK, NLPConstants.LABEL, NLPConstants.PROB_SCORE));
		} else {
			results.put(NLPUtils.orderedJSONObject(result, topK, NLPConstants.WORD, NLPConstants.SIMILARITY));
		}
	}

	@Override
	public JSONObject toJSON() {
		return new JSONObject().put("results", results);
	}
}
