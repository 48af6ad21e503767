/*
 * Mutable state shared by one chain run: Preprocessor sets the current line and adds an empty row
 * and map for each line before the handlers run, and each handler then writes to the last ones.
 * The lists are final and returned as they are, so callers change them in place.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.context;

import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors.Features;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the handlers of a chain share: the text in hand, the feature extractors that run on it,
 * one row of feature values per line and, per line, a map of "TEXT" and the named values.
 */
public class Context {

	private String sentences;
	private final List<Features> features = new ArrayList<>();
	private final ArrayList<ArrayList<Object>> recordList = new ArrayList<>();
	private final ArrayList<HashMap<String, Object>> graphicFeatures = new ArrayList<>();

	public String getSentences() {
		return sentences;
	}

	public void setSentences(String sentences) {
		this.sentences = sentences;
	}

	public List<Features> getFeatures() {
		return features;
	}

	public ArrayList<ArrayList<Object>> getRecordList() {
		return recordList;
	}

	public ArrayList<HashMap<String, Object>> getGraphicFeatures() {
		return graphicFeatures;
	}
}
