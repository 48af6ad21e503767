/*
 * Tests the NLPUtils static helpers. They cover text cleaning and normalising, word2vec file
 * reading, ranking scores into JSON, and token span placement. They also load properties,
 * dictionaries and name-finder models from file paths, with failures surfacing as MLException. The
 * @TempDir field gives each test a fresh directory, so written files never leak between tests.
 */
package com.norvatia.ml.nlp.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.NameSample;
import opennlp.tools.namefind.TokenNameFinderFactory;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.ObjectStreamUtils;
import opennlp.tools.util.Span;
import opennlp.tools.util.StringList;
import opennlp.tools.util.TrainingParameters;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NLPUtilsTest {

	@TempDir
	Path tempDir;

	@Test
	void textIsCleanedNormalizedAndFiltered() throws Exception {
		// cleanText drops accents, the dollar sign, HTML tags, newlines and the whole phone
		// number, but keeps a lone digit such as 5.
		assertEquals("Cafe costs 5 today call me", NLPUtils.cleanText("Café costs $5 <b>today</b>\n\ncall me (555) 123 4567"));
		// An email address is removed along with the space before it, so no trailing space is
		// left.
		assertEquals("write to", NLPUtils.cleanText("write to bob@acme.com"));
		// normalizeText strips diacritics and drops the symbol, but keeps the space before it and
		// does not trim.
		assertEquals("naive cafe ", NLPUtils.normalizeText("naïve café ☃"));
		// Each punctuation mark becomes one space, so "a,b.c!" ends in a trailing space.
		assertEquals("a b c ", NLPUtils.removePunctuations("a,b.c!"));
		// Only text inside parentheses or square brackets is returned, in order; the bare "b" is
		// ignored.
		assertEquals(List.of("a", "c"), NLPUtils.getAbbr("(a) b [c]"));
		// Lowercase "on" and "the" are removed and the double space collapses, but capital "The"
		// stays, so stop-word matching here is case-sensitive.
		assertEquals("The cat sat mat", NLPUtils.removeStopWords("The cat sat  on the mat"));
	}

	@Test
	void word2VecFileIsReadAfterTheSkippedLines() throws Exception {
		// Header line "3 3" is skipped by the last argument; queen has only two values and is
		// padded with 0 to dimension 3; king appears twice.
		Path vec = Files.writeString(tempDir.resolve("w.vec"), "3 3\nking 1 0.5 0\nqueen 0 1\nking 2 0 0\n");
		Map<String, double[]> word2vec = NLPUtils.readWord2VecFile(vec.toString(), 3, 1);
		// The second king line wins on value, but king keeps its first-inserted position in key
		// order.
		assertEquals(List.of("king", "queen"), new ArrayList<>(word2vec.keySet()));
		assertArrayEquals(new double[] { 2, 0, 0 }, word2vec.get("king"));
		assertArrayEquals(new double[] { 0, 1, 0 }, word2vec.get("queen"));

		// A missing file is reported as an MLException with BAD_REQUEST, not as an IOException.
		MLException missing = assertThrows(MLException.class, () -> NLPUtils.readWord2VecFile(tempDir.resolve("none.vec").toString(), 3, 1));
		assertEquals(StatusCode.BAD_REQUEST, missing.getStatusCode());
	}

	@Test
	void resultsAreRankedAndTokensPlaced() {
		// Map.of has no defined iteration order, so "c" is put separately; only the sorted order
		// below is asserted.
		Map<String, Double> scores = new LinkedHashMap<>(Map.of("a", 1.0, "b", 3.0));
		scores.put("c", 2.0);
		Map<String, Double> sorted = NLPUtils.sortByValue(scores);
		// Entries are sorted by value, highest first: b 3.0, c 2.0, a 1.0.
		assertEquals(List.of("b", "c", "a"), new ArrayList<>(sorted.keySet()));

		// A limit of 2 keeps the top two entries; whole-number doubles print as 3 and 2 in the
		// JSON.
		JSONArray top = NLPUtils.orderedJSONObject(sorted, 2, NLPConstants.WORD, NLPConstants.SCORE);
		assertEquals("[{\"score\":3,\"word\":\"b\"},{\"score\":2,\"word\":\"c\"}]", top.toString());
		// A limit of 0 returns every entry rather than none.
		assertEquals(3, NLPUtils.orderedJSONObject(sorted, 0, NLPConstants.WORD, NLPConstants.SCORE).length());

		// The repeated "a" gets span 4..5, not 0..1, so each search starts after the previous
		// match; keys are token indices.
		Map<Integer, Span> spans = NLPUtils.getTokenWithSpans(new String[] { "a", "b", "a" }, "a b a");
		assertEquals(List.of(new Span(0, 1), new Span(2, 3), new Span(4, 5)), new ArrayList<>(spans.values()));
	}

	@Test
	void filesAndModelsLoadFromTheGivenPath() throws Exception {
		// Properties parsing trims the spaces around "=", so the value read is "ner".
		Path props = Files.writeString(tempDir.resolve("a.properties"), "model.name = ner\n");
		assertEquals("ner", NLPUtils.loadProperties(props.toString()).getProperty("model.name"));

		// A two-token entry is serialized in OpenNLP's dictionary format and read back by path.
		Dictionary dictionary = new Dictionary();
		dictionary.put(new StringList("new", "york"));
		Path dictFile = tempDir.resolve("dict.xml");
		try (OutputStream out = Files.newOutputStream(dictFile)) {
			dictionary.serialize(out);
		}
		assertTrue(NLPUtils.loadDictionary(dictFile.toString()).contains(new StringList("new", "york")));

		// Eight tiny person sentences are enough to train a model because cutoff 0 keeps every
		// feature and 20 iterations are run.
		List<NameSample> samples = new ArrayList<>();
		for (String name : new String[] { "John", "Maria", "Anna", "Peter" }) {
			samples.add(NameSample.parse("<START:person> " + name + " <END> went home today .", false));
			samples.add(NameSample.parse("Yesterday <START:person> " + name + " <END> called the office .", false));
		}
		TrainingParameters params = TrainingParameters.defaultParams();
		params.put(TrainingParameters.ITERATIONS_PARAM, 20);
		params.put(TrainingParameters.CUTOFF_PARAM, 0);
		TokenNameFinderModel trained = NameFinderME.train("eng", "person", ObjectStreamUtils.createObjectStream(samples),
				params, new TokenNameFinderFactory());
		Path modelFile = tempDir.resolve("ner.bin");
		try (OutputStream out = Files.newOutputStream(modelFile)) {
			trained.serialize(out);
		}
		// The trained model is written to disk and reloaded through loadNameFinderModel, which
		// must tag "Maria" as a person span 0..1.
		Span[] names = new NameFinderME(NLPUtils.loadNameFinderModel(modelFile.toString()))
				.find(new String[] { "Maria", "went", "home", "today", "." });
		assertEquals(List.of(new Span(0, 1, "person")), List.of(names));

		// A missing model file gives an MLException with this fixed message.
		assertEquals("Error while initializing TokenNameFinderModel", assertThrows(MLException.class,
				() -> NLPUtils.loadNameFinderModel(tempDir.resolve("none.bin").toString())).getMessage());
	}
}
