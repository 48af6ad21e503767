/*
 * Turns a string-to-int function into a chain link that reads Context.getSentences and always
 * returns true, so it never stops the chain.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.nlp.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.ToIntFunction;

/**
 * One numeric feature of the line in hand: its value goes to the line's row of the record list
 * and, under the feature's name, to the line's graphic feature map.
 */
public class LineFeature extends Features {

	private final String name;
	private final ToIntFunction<String> value;

	public LineFeature(String name, ToIntFunction<String> value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public Handler<Context> getHandle() {
		return context -> {
			// Writes only to the last row and map, so processRecord must add them for this line
			// first; with empty lists, get(-1) throws.
			int lineValue = value.applyAsInt(context.getSentences());
			ArrayList<ArrayList<Object>> recordList = context.getRecordList();
			ArrayList<HashMap<String, Object>> graphicFeatures = context.getGraphicFeatures();
			recordList.get(recordList.size() - 1).add(lineValue);
			graphicFeatures.get(graphicFeatures.size() - 1).put(name, lineValue);
			return true;
		};
	}
}
