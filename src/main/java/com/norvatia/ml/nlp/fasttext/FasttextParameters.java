/*
 * Reads job settings once, in the constructor, into final fields with a default for each key, and
 * toJSON writes them back under the same keys: dim for dimension and multiLabel for
 * multiLabelClassification.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModelType;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModules;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;

import org.json.JSONObject;

/**
 * Settings of the fastText jobs. A key that is absent takes fastText's default for the module:
 * minCount 1 for classification and 5 for word embeddings, dim 100, epoch 5.
 */
public class FasttextParameters extends AlgorithmParameters {

	private final FTModules trainingModule;
	private final int minCount, dimension, epoch, topK;
	private final FTModelType modelType;
	private final boolean cleanData, multiLabelClassification;
	private final String outputCol;

	public FasttextParameters(JSONObject params) {
		// optEnum matches the constant name, as with the tests' WORD_EMBEDDING; an absent or
		// unknown name falls back to CLASSIFICATION.
		trainingModule = params.optEnum(FTModules.class, "trainingModule", FTModules.CLASSIFICATION);
		// Read after trainingModule because this default depends on it; an explicit minCount wins
		// for either module.
		minCount = params.optInt("minCount", trainingModule == FTModules.WORD_EMBEDDING ? 5 : 1);
		dimension = params.optInt("dim", 100);
		epoch = params.optInt("epoch", 5);
		// How many labels or neighbours each query returns; the tests' topK 2 gives two labels per
		// text.
		topK = params.optInt("topK", 1);
		modelType = params.optEnum(FTModelType.class, "modelType", FTModelType.TEXT);
		cleanData = params.optBoolean("cleanData", false);
		multiLabelClassification = params.optBoolean("multiLabel", false);
		// The record key that holds the label, or the label array when multiLabel is set, as the
		// tests' tags key shows.
		outputCol = params.optString("outputCol", "label");
	}

	public FTModules getTrainingModule() {
		return trainingModule;
	}

	public int getMinCount() {
		return minCount;
	}

	public int getDimension() {
		return dimension;
	}

	public int getEpoch() {
		return epoch;
	}

	public int getTopK() {
		return topK;
	}

	public FTModelType getModelType() {
		return modelType;
	}

	public boolean doCleanData() {
		return cleanData;
	}

	public boolean isMultiLabelClassification() {
		return multiLabelClassification;
	}

	public String getOutputCol() {
		return outputCol;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("trainingModule", trainingModule).put("minCount", minCount).put("dim", dimension)
				.put("epoch", epoch).put("topK", topK).put("modelType", modelType).put("cleanData", cleanData)
				.put("multiLabel", multiLabelClassification).put("outputCol", outputCol);
	}
}
