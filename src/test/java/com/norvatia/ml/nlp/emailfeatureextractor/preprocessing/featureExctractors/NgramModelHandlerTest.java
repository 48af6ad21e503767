/*
 * Tests NgramModelHandler through the Preprocessor chain and directly: counts of unigrams and
 * bigrams, HTML input, pruning by toDictinory, and the maps left after it.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;
import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.Preprocessor;

import java.util.Map;

import org.junit.jupiter.api.Test;

class NgramModelHandlerTest {

	@Test
	void preprocessorChainFeedsEachLineToTheNgramModels() {
		// With true, the handler is the last extractor, so it is read from the end of the list.
		Preprocessor preprocessor = new Preprocessor(true);
		Context context = preprocessor.prepareFeatureList.apply(new Context());
		// Counts are case-sensitive: Hello and hello are kept apart.
		preprocessor.processRecord("", "Hello world again\n\nRegards,\nhello world", context);

		NgramModelHandler ngrams = (NgramModelHandler) context.getFeatures().get(context.getFeatures().size() - 1);
		assertEquals(1, ngrams.getUniGramCount(new String[] { "Hello" }));
		assertEquals(2, ngrams.getUniGramCount(new String[] { "world" }));
		assertEquals(1, ngrams.getBiGramCount(new String[] { "world", "again" }));
		assertEquals(3, context.getRecordList().size());
		// Index 2 is the third non-blank line.
		assertEquals("hello world", context.getGraphicFeatures().get(2).get("TEXT"));
	}

	@Test
	void htmlIsSplitIntoLinesAndOnlyWordTokensCount() {
		NgramModelHandler ngrams = new NgramModelHandler();
		// The HTML gives two lines and the handle call below adds a third, so quick is counted
		// three times.
		ngrams.add("<div><p>the quick fox</p></div><p>the quick dog, runs<br>fast</p>");
		Context context = new Context();
		context.setSentences("the quick fox");
		assertTrue(ngrams.getHandle().handle(context));

		assertEquals(3, ngrams.getUniGramCount(new String[] { "quick" }));
		// "dog," with its comma is not counted, yet runs still pairs with quick as if that token
		// were gone.
		assertEquals(0, ngrams.getUniGramCount(new String[] { "dog," }));
		assertEquals(1, ngrams.getBiGramCount(new String[] { "quick", "runs" }));
		// bigrams never cross a line break
		assertEquals(0, ngrams.getBiGramCount(new String[] { "runs", "fast" }));

		// n-grams seen fewer than 3 times are cut from the dictionaries and the feature maps
		ngrams.toDictinory();
		assertTrue(ngrams.containsUniGramToken(new String[] { "quick" }));
		assertFalse(ngrams.containsUniGramToken(new String[] { "fox" }));
		assertTrue(ngrams.containsBiGramToken(new String[] { "the", "quick" }));
		assertFalse(ngrams.containsBiGramToken(new String[] { "quick", "fox" }));

		Map<String, Integer> unigrams = ngrams.convertUnigramFeaturesToMap();
		// Only the keys, which are the n-grams left after pruning, are checked here; the values
		// are 0, and a bigram key reads [the,quick].
		assertEquals(Map.of("the", 0, "quick", 0), unigrams);
		assertEquals(Map.of("[the,quick]", 0), ngrams.converBigramFeaturesToMap());
		assertEquals(unigrams, ngrams.getUniGramMap());
	}
}
