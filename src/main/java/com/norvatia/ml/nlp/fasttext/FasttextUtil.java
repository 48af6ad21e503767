/*
 * Builds, from a JSON record, the single lower-cased line that fastText trains on or is queried
 * with.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModelType;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.exception.MLException;

import org.json.JSONObject;

public class FasttextUtil {

	/**
	 * Joins the record's fields of the model type into one lower-cased line, cleaned with
	 * NLPUtils.cleanText when cleanData is set. Line breaks become spaces, as fastText reads one
	 * record a line.
	 */
	public static String processText(JSONObject record, FTModelType modelType, boolean cleanData) throws MLException {
		StringBuilder text = new StringBuilder();
		for (String field : modelType.getFields()) {
			// A delimiter follows every field so that fields never run together; the trailing one
			// goes with the final trim.
			text.append(record.optString(field)).append(NLPUtils.SPACE_DELIMITER);
		}
		String content = text.toString();
		if (cleanData) {
			content = NLPUtils.cleanText(content);
		}
		// Cleaning runs first, so cleanText sees the original case and spacing.
		return content.replaceAll(NLPUtils.MULTI_SPACE_REGEX, NLPUtils.SPACE_DELIMITER).trim().toLowerCase();
	}
}
