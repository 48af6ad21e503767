/*
 * Shared string keys and one part-of-speech tag value, so that producers and consumers across the
 * package use identical spellings. PROPER_NOUN holds the same tag that NLPUtils.NOUNS lists.
 */
package com.norvatia.ml.nlp.util;

public class NLPConstants {
	public static final String WORD = "word", TAG = "tag", ADDRESS = "address", KEYWORDS = "keywords",
			CATEGORIES = "categories", PROPER_NOUN = "PROPN", WORD_FORMS = "wordForms", FREQUENCY_DICT = "freqDict",
			DEGREE_DICT = "degreeDict", WORD_SCORE = "wordScore", SCORE = "score", FREQUENCY = "frequency",
			IS_CAPITALIZED = "isCapitalized", KEYWORD = "keyword", KEYWORD_LENGTH = "keywordLength",
			SIMILARITY = "similarity", CATEGORY_TAG = "categoryTag", DISTRIBUTION = "distribution",
			NO_OF_TRAINING_DATA = "noOfTrainingData", NO_OF_TEST_DATA = "noOfTestData",
			NO_OF_LABELS = "noOfLabels", LABEL = "label", PROB_SCORE = "probScore", LEMMA = "lemma";	

}
