/*
 * Collects static text helpers: normalising and cleaning raw text, stripping punctuation and stop
 * words, mapping tokens back to character spans, loading name-finder models, dictionaries, word
 * vectors and properties, and turning score maps into ordered JSON. The stop-word set is read from
 * its file on the first getStopWords call and cached in a public static field that every caller
 * shares. Most methods are independent, though cleanText relies on normalizeText, and
 * orderedJSONObject is usually fed the output of sortByValue.
 */
package com.norvatia.ml.nlp.util;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.util.CustomLambdaUtils;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class NLPUtils {

	/**
	 * Universal part-of-speech tags that count as nouns or adjectives.
	 */
	public static final List<String> NOUNS = Arrays.asList("NOUN", "PROPN"),  ADJ = Arrays.asList("ADJ");
	public static final String 
								MULTI_LANG_REGEX = "[^\\p{Graph}\\p{Space}]+",
								MULTI_SPACE_REGEX = "\\s+", ASCII_REGEX = "[^\\p{ASCII}]";
	public static final String SPACE_DELIMITER = " ", EMPTY_STRING = "", JOINER_STRING = "-";
	public static Set<String> stopWords; 
	/**
	 * EMAIL_REGEX and URL_REGEX end with "$", so with replaceAll they match only at the end of the
	 * input.
	 */
	public static final String EMAIL_REGEX = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$",
			PHONE_NUM_REGEX = "\\s+[\\d\\(\\)+]+[- \\(\\)]*?[\\d\\(\\)]+",
			URL_REGEX = "(http://|https://)+?(www.)+?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{3}.?([a-z]+)?$",
			CURRANCY_REGEX = "\\p{Sc}", PUNCTUATIONS = "\\p{Punct}";
	public static final Pattern ABBR_PATTERN = Pattern.compile("[\\(\\[](.*?)[\\]\\)]");
	
	/**
	 * Returns false for null, for the empty string and for whitespace-only input.
	 */
	public static boolean isValidString(String inputString){
		return (inputString != null && inputString.trim().length() > 0?true:false);
	}


	public static Set<String> getUniqLinesFromFile(String filePath) throws IOException {
		Set<String> nameList = new LinkedHashSet<>();
		try(BufferedReader fileReader = new BufferedReader(new FileReader(filePath))){
			String line = null;
			while((line = fileReader.readLine()) != null){
				// Lines are trimmed and lowercased, so duplicates that differ only in case or
				// surrounding spaces collapse into one entry, and first-seen order is kept.
				nameList.add(line.trim().toLowerCase());			
			}
		}
		return nameList;
	}
	
	public static LinkedHashMap<Integer,Span> getTokenWithSpans(String[] tokens,String sentence) {		
		LinkedHashMap<Integer,Span> tokenParser = new LinkedHashMap<>();
		int tokenLength ,tokenIndex, end , start = 0;
		for (int i = 0; i < tokens.length; i++) {
			tokenLength = tokens[i].length();
			// The search starts where the previous token ended, so repeated tokens map to
			// successive occurrences. For tokens ["a","b","a"] in "a b a", the spans are [0,1),
			// [2,3) and [4,5). Tokens must appear in the sentence in this order.
			tokenIndex = sentence.indexOf(tokens[i],start);
			end = tokenIndex + tokenLength;
			Span span = new Span(tokenIndex,end);
			tokenParser.put(i, span);
			start = end;
		}
		return tokenParser;
	}  
	
	public static TokenNameFinderModel loadNameFinderModel(String path) throws MLException{
		try {
			// Nothing is cached here, so each call reads the file again.
			return FileUtils.createInstance(
					path,
					CustomLambdaUtils.rethrowFunction(inputStream -> {
						return new TokenNameFinderModel(inputStream);
					}));
		} catch (IOException e) {
			throw new MLException("Error while initializing TokenNameFinderModel",e);
		}
	}
	
	public static Dictionary loadDictionary(String path) throws MLException{
		try {
			return FileUtils.createInstance(
					path,
					CustomLambdaUtils.rethrowFunction(inputStream -> {
						return new Dictionary(inputStream);
					}));
		} catch (IOException e) {
			throw new MLException("Error while initializing Dictionary model",e);
		}
	}
	
	public static String cleanText(String inputText) throws MLException{
		//remove all non-ascii characters
		inputText = normalizeText(inputText);

		//remove all email address
		inputText = inputText.replaceAll(EMAIL_REGEX, " ");

		//remove all phone number
		inputText = inputText.replaceAll(PHONE_NUM_REGEX, " ");

		//remove all valid URL
		inputText = inputText.replaceAll(URL_REGEX, " ");

		//remove all currency symbols
		inputText = inputText.replaceAll(CURRANCY_REGEX, " ");

		//collapse whitespace runs, including new lines, into a single space
		inputText = inputText.replaceAll(MULTI_SPACE_REGEX, " ");
		
		//filter out tags from text
		inputText = Jsoup.parse(inputText).text();

		return inputText;
    }
	
	public static String removePunctuations(String inputText){
		inputText = inputText.replaceAll(PUNCTUATIONS, " ");
		return inputText;
	}
	
	public static String normalizeText(String inputText){
		// NFD splits an accented letter into a base letter plus a combining mark, and the
		// non-ASCII pass then deletes the mark, so "é" becomes "e". Characters with no ASCII base
		// are removed entirely.
		return Normalizer.normalize(inputText, Normalizer.Form.NFD).replaceAll(ASCII_REGEX, "");
	}
	
	public static LinkedList<String> getAbbr(String inputText){
		// The group is non-greedy and takes whatever lies between "(" or "[" and the next "]" or
		// ")". So "World Health Organization (WHO)" yields ["WHO"], and the bracket types may be
		// mixed.
		Matcher matcher = ABBR_PATTERN.matcher(inputText);
		LinkedList<String> abbr = new LinkedList<>();
		while(matcher.find()){
			abbr.add(matcher.group(1));
		}
		return abbr;
	}
	
	public static Set<String> getStopWords() throws IOException {
		// The set is loaded once and never refreshed for the life of the class.
		if (stopWords == null) {
			stopWords = getUniqLinesFromFile(NLPFiles.STOPWORDS_FILE_PATH);
        }
		return stopWords;
    }
	
	public static String removeStopWords(String inputText) throws MLException{
		String[] tokens = inputText.split(MULTI_SPACE_REGEX);
		String cleanedContent = EMPTY_STRING;
		for (String token: tokens) {
			try {
				// The comparison is case-sensitive against the lowercased file entries, so "The"
				// survives while "the" would be removed if it is listed.
				if (!getStopWords().contains(token)) {
				    cleanedContent += (SPACE_DELIMITER + token);
				}
			} catch (IOException e) {
				throw new MLException("Error while loading stopwords",e);
			}
		}
		// The kept tokens are joined by single spaces, and trim drops the leading delimiter.
		return cleanedContent.trim();
	}
	
	public static <T extends Comparable<T>> Map<String, T> sortByValue(Map<String, T> wordCounts) {
		// Entries are sorted by descending value, and collecting into a LinkedHashMap preserves
		// that order. Keys from a Map are unique, so the merge function is never reached.
		return wordCounts.entrySet().stream()
		       .sorted(Map.Entry.<String, T> comparingByValue().reversed())
		       .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
	}
	
	public static Map<String, double[]> readWord2VecFile(String filePath, int dim, int skip) throws MLException{
		Map<String, double[]> word2vec = new LinkedHashMap<>();
		try {
			try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
				String line;
				int count = 0;
				while((line = reader.readLine()) != null){
					// The first skip lines are ignored, for example a header line when skip is 1.
					if(++count > skip) {
						String[] data = line.split(SPACE_DELIMITER);
						double[] vector = new double[dim];
						// data[0] is the word, and values fill the vector from index 0. A line
						// with fewer than dim values leaves trailing zeros, and one with more than
						// dim values throws ArrayIndexOutOfBoundsException.
						for(int i = 1; i < data.length; i++)
							vector[i - 1] = Double.parseDouble(data[i]);

						// If a word repeats, its later vector replaces the earlier one but keeps
						// the earlier insertion position.
						word2vec.put(data[0], vector);
					}
				}
				reader.close();
			}
		}catch(IOException ioe) {
			// Every IOException, not only a missing file, is reported with StatusCode.BAD_REQUEST.
			throw new MLException(StatusCode.BAD_REQUEST, "Missing word2vec file " + filePath, ioe);
		}
		return word2vec;
	}
	
	public static JSONArray orderedJSONObject(Map<String, Double> unorderedResults, int topK, String keyName, String valueName) {
		JSONArray orderedResults = new JSONArray();

		// The output follows the map's own iteration order, so a map from sortByValue gives
		// descending scores.
		for(String key : unorderedResults.keySet()) {
			JSONObject result = new JSONObject();
			result.put(keyName, key);
			result.put(valueName, unorderedResults.get(key));
			orderedResults.put(result);

			// With topK 2 and five entries, two objects are returned. A topK of zero or less never
			// equals the length after a put, so every entry is included.
			if(orderedResults.length() == topK) break;
		}
		return orderedResults;
	}
	
	public static Properties loadProperties(String filePath) throws IOException {
		File configFile = new File(filePath);
		Properties props = new Properties();
		
		// The reader is closed by try-with-resources even if loading fails, and the IOException
		// goes to the caller.
		try(FileReader reader = new FileReader(configFile)) {
			props.load(reader);
		}
		
		return props;
	}
}
