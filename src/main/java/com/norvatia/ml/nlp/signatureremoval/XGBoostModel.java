/*
 * Turns one line's feature values into a single prediction from the loaded booster.
 */
package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.wrapper.conf.MLFiles;

import java.io.File;

import ml.dmlc.xgboost4j.java.DMatrix;
import ml.dmlc.xgboost4j.java.XGBoostError;

/**
 * Labels one line through the booster that EmailZonerData loads: 1 for content, 0 for not.
 */
public class XGBoostModel {

	/**
	 * The booster file that EmailZonerData.init loads.
	 */
	public static String getModelFilePath() {
		return MLFiles.getResourceDirPath() + File.separator + "signature_removal" + File.separator
				+ "signature_removal_model.ubj";
	}

	public long queryModel(float[] featureValues) throws XGBoostError {
		// Builds one row with one column per value; values equal to NaN count as missing.
		DMatrix query = new DMatrix(featureValues, 1, featureValues.length, Float.NaN);
		try {
			// A score of 0.5 or more gives 1; the finally block frees the native matrix even when
			// predict throws.
			return EmailZonerData.getBooster().predict(query)[0][0] >= 0.5F ? 1 : 0;
		} finally {
			query.dispose();
		}
	}
}
