package com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.nlp.emailfeatureextractor.Html2Text.Html2TextJsoupImpl;
import com.norvatia.ml.nlp.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.ngram.NGramModel;
import opennlp.tools.util.StringList;

public class NgramModelHandler extends Features implements Serializable {

	private static final long serialVersionUID = 8673328035591207680L;

	private NGramModel uniGramModel;
	private NGramModel biGramModel;

	private Dictionary uniDictionar;
	private Dictionary biDictionar;

	HashMap<String, Integer> unigramMap = new HashMap<>();
	HashMap<String, Integer> bigramMap = new HashMap<>();

	public NgramModelHandler() {
		uniGramModel = new NGramModel();
		biGramModel = new NGramModel();
	}

	public void add(String text) {
		text = new Html2TextJsoupImpl().getText(text);

		String[] sentences = text.split("\n");

		// The whole token must be word characters, so "end." or "don't" is dropped, not trimmed;
		// empty pieces from double spaces never match.
		Pattern charecterPattern = Pattern.compile("^[\\w]+$");

		for (int index = 0; index < sentences.length; index++) {

			String[] words = sentences[index].split(" ");
			ArrayList<String> filteredWords = new ArrayList<>();

			for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
				// Tokens over 45 characters are skipped before the pattern is tried.
				if (words[wordIndex].length() <= 45) {
					Matcher matcher = charecterPattern.matcher(words[wordIndex]);
					if (matcher.find()) {
						filteredWords.add(words[wordIndex]);
					}
				}
			}
			// A line with no word token ("Regards,", or a blank line between HTML blocks) adds
			// nothing: StringList takes no empty token list.
			if (filteredWords.isEmpty()) {
				continue;
			}
			// Each line is one sequence, so bigrams never cross lines but do join words left
			// adjacent after filtering: "a, b c" gives only the bigram "b c".
			StringList ngram = new StringList(filteredWords.toArray(new String[filteredWords.size()]));
			uniGramModel.add(ngram, 1, 1);
			biGramModel.add(ngram, 2, 2);
		}
	}

	public NGramModel getUnigram() {
		return uniGramModel;
	}

	public NGramModel getBigram() {
		return biGramModel;
	}

	public int getUniGramCount(String tokens[]) {
		return uniGramModel.getCount(new StringList(tokens));
	}

	public int getBiGramCount(String tokens[]) {
		return biGramModel.getCount(new StringList(tokens));
	}

	/**
	 * Both dictionaries stay null until this runs, and the contains methods read this snapshot,
	 * not later adds. First removes n-grams with fewer than 3 occurrences from the models.
	 */
	public void toDictinory() {
		uniGramModel.cutoff(3, Integer.MAX_VALUE);
		biGramModel.cutoff(3, Integer.MAX_VALUE);
		uniDictionar = uniGramModel.toDictionary();
		biDictionar = biGramModel.toDictionary();
	}

	public boolean containsUniGramToken(String tokens[]) {
		return uniDictionar.contains(new StringList(tokens));
	}

	public boolean containsBiGramToken(String tokens[]) {
		return biDictionar.contains(new StringList(tokens));
	}

	/**
	 * Rebuilds the map on every call with all values 0, after removing unigrams with fewer than 3
	 * occurrences; getUniGramMap returns an empty map until this has run.
	 */
	public Map<String, Integer> convertUnigramFeaturesToMap() {
		uniGramModel.cutoff(3, Integer.MAX_VALUE);
		unigramMap = new HashMap<>();
		Iterator<StringList> it = uniGramModel.iterator();

		while (it.hasNext()) {
			StringList strList = it.next();
			unigramMap.put(strList.getToken(0), 0);
		}
		return unigramMap;
	}

	/**
	 * Each bigram holds exactly two tokens, giving keys like "[hello,world]" with value 0; bigrams
	 * with fewer than 3 occurrences are removed first.
	 */
	public Map<String, Integer> converBigramFeaturesToMap() {
		biGramModel.cutoff(3, Integer.MAX_VALUE);
		bigramMap = new HashMap<>();
		Iterator<StringList> it = biGramModel.iterator();

		while (it.hasNext()) {
			StringList strList = it.next();
			Iterator<String> iter = strList.iterator();
			bigramMap.put("[" + iter.next() + "," + iter.next() + "]", 0);
		}
		return bigramMap;
	}

	public Map<String, Integer> getUniGramMap() {
		return unigramMap;
	}

	public Map<String, Integer> getBiGramMap() {
		return bigramMap;
	}

	/**
	 * Feeds the context text into the models and always lets the chain continue.
	 */
	public Handler<Context> handle = context -> {
		this.add(context.getSentences());

		return true;
	};

	@Override
	public Handler<Context> getHandle() {
		return handle;
	}
}
