/*
 * Static vector math that holds no state.
 */
package com.norvatia.ml.nlp.word2vec;

public class Word2Vec {

	/**
	 * Cosine similarity of two vectors of the same length; 0 when either is all zeros.
	 */
	public static double findVectorSimilarity(double[] vector1, double[] vector2) {
		double dot = 0, norm1 = 0, norm2 = 0;
		// Loops over vector1's length, so vector2 must be at least that long; (1,0) and (1,1) give
		// 1/√2 ≈ 0.707.
		for (int i = 0; i < vector1.length; i++) {
			dot += vector1[i] * vector2[i];
			norm1 += vector1[i] * vector1[i];
			norm2 += vector2[i] * vector2[i];
		}
		if (norm1 == 0 || norm2 == 0) {
			return 0;
		}
		return dot / (Math.sqrt(norm1) * Math.sqrt(norm2));
	}
}
