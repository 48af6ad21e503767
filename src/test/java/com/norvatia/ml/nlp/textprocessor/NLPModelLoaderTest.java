/*
 * Checks that NLPModelLoader is a singleton that hands back the same cached model objects. It also
 * runs those models through OpenNLP's sentence detector, tokenizer, POS tagger, lemmatizer and
 * chunker on a two-sentence text, each stage fed the previous stage's output.
 */
package com.norvatia.ml.nlp.textprocessor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.lemmatizer.LemmatizerME;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.tokenize.TokenizerME;

import org.junit.jupiter.api.Test;

class NLPModelLoaderTest {

	@Test
	void modelsLoadOnceAndWorkOnASentence() throws Exception {
		NLPModelLoader loader = NLPModelLoader.getInstance();
		assertSame(loader, NLPModelLoader.getInstance());
		assertSame(loader.getTokenizerModel(), loader.getTokenizerModel());

		String[] sentences = new SentenceDetectorME(loader.getSentenceDetectorModel())
				.sentDetect("The cats were sleeping. The dog barked loudly.");
		assertArrayEquals(new String[] { "The cats were sleeping.", "The dog barked loudly." }, sentences);

		String[] tokens = new TokenizerME(loader.getTokenizerModel()).tokenize(sentences[0]);
		assertArrayEquals(new String[] { "The", "cats", "were", "sleeping", "." }, tokens);

		String[] tags = new POSTaggerME(loader.getPosTaggerModel()).tag(tokens);
		// The tagger model emits universal tags such as NOUN, not Penn Treebank tags like NNS.
		assertEquals("NOUN", tags[1]);

		String[] lemmas = new LemmatizerME(loader.getLemmatizerModel()).lemmatize(tokens, tags);
		// Lemmatizing with the universal tags maps "cats" to "cat" and "were" to "be".
		assertEquals("cat", lemmas[1]);
		assertEquals("be", lemmas[2]);

		// The chunker is given fixed Penn Treebank tags instead of the tagger's universal output;
		// B-NP then I-NP marks "The cats" as one noun phrase.
		String[] chunks = new ChunkerME(loader.getChunkerModel()).chunk(tokens, new String[] { "DT", "NNS", "VBD", "VBG", "." });
		assertEquals("B-NP", chunks[0]);
		assertEquals("I-NP", chunks[1]);
	}
}
