/*
 * Loads the zoner JSON and the XGBoost booster into static fields on the first init call and
 * serves them through instance getters, so every instance sees the same data. Each collection is
 * made unmodifiable. XGBoostModel.queryModel reads the booster through getBooster, so init must
 * run before any query.
 */
package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ml.dmlc.xgboost4j.java.Booster;
import ml.dmlc.xgboost4j.java.XGBoost;
import ml.dmlc.xgboost4j.java.XGBoostError;

import org.json.JSONObject;

/**
 * The email zoner data and booster, loaded once from resources/signature_removal/: for each
 * record column a map of value to label, the one-hot feature list ("column_label"), the
 * positions of the class labels in that list and the first lines Outlook adds.
 */
public class EmailZonerData {

	private static Map<Integer, Map<Double, Integer>> immutablefeatureMap;
	private static List<String> featureList;
	private static List<Integer> classificationLabelIndex;
	private static List<String> outlookContent;
	private static Booster booster;

	/**
	 * Synchronized, with booster serving as the loaded flag; booster is set last, so a failure
	 * while reading the JSON or the model leaves it null and a later call loads everything again.
	 */
	public static synchronized void init() throws MLException, XGBoostError {
		if (booster != null) {
			return;
		}
		String zonerDataPath = MLFiles.getResourceDirPath() + File.separator + "signature_removal" + File.separator
				+ "zoner_data.json";
		try {
			JSONObject zonerData = new JSONObject(Files.readString(Paths.get(zonerDataPath)));
			JSONObject featureMap = zonerData.getJSONObject("featureMap");
			Map<Integer, Map<Double, Integer>> columns = new HashMap<>();
			// JSON keys are strings: column keys are parsed as ints and value keys as doubles, so
			// "3": {"1.0": 2} becomes 3 -> {1.0 -> 2}; a key that does not parse throws
			// NumberFormatException.
			for (String column : featureMap.keySet()) {
				JSONObject valueLabels = featureMap.getJSONObject(column);
				Map<Double, Integer> labelMap = new HashMap<>();
				for (String value : valueLabels.keySet()) {
					labelMap.put(Double.parseDouble(value), valueLabels.getInt(value));
				}
				// Map.copyOf makes each inner map unmodifiable.
				columns.put(Integer.parseInt(column), Map.copyOf(labelMap));
			}
			immutablefeatureMap = Map.copyOf(columns);
			featureList = toList(zonerData, "featureList", String.class);
			classificationLabelIndex = toList(zonerData, "classificationLabelIndex", Integer.class);
			outlookContent = toList(zonerData, "outlookContent", String.class);
		} catch (IOException e) {
			throw new MLException("Error while loading the email zoner data", e);
		}
		booster = XGBoost.loadModel(XGBoostModel.getModelFilePath());
	}

	private static <T> List<T> toList(JSONObject zonerData, String key, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Object item : zonerData.getJSONArray(key)) {
			// Class.cast throws ClassCastException when an item has another type, such as a number
			// in featureList.
			list.add(type.cast(item));
		}
		return List.copyOf(list);
	}

	static Booster getBooster() {
		return booster;
	}

	public Map<Integer, Map<Double, Integer>> getImmutablefeatureMap() {
		return immutablefeatureMap;
	}

	public List<String> getFeatureList() {
		return featureList;
	}

	public List<Integer> getClassificationLabelIndex() {
		return classificationLabelIndex;
	}

	public List<String> getOutlookContent() {
		return outlookContent;
	}
}
