package com.norvatia.ml.nlp.signatureremoval;

import java.util.Arrays;
import java.util.List;

public class SignatureRemovalFilter {
	// list of start and end signature
	private static final int MAX_START_END_LENGTH = 4;
	/**
	 * Entries go into a regex unescaped and are matched against lower-cased text. They must be
	 * lower case and free of regex metacharacters.
	 */
	private static final List<String> START_SIGNATURES = Arrays.asList("hi", "hello", "hai", "hey", "dear", "dean",
			"sir", "madam", "dude", "good morning", "good afternoon", "good evening", "good day", "good night",
			"morning", "afternoon", "evening", "night");
	private static final List<String> END_SIGNATURES = Arrays.asList("regards", "regard", "cheers", "best",
			"best wishes", "best regrds", "thanks", "thanks and regards", "thanks regards");

	/**
	 * Static fields initialise in textual order, so the lists must stay declared above these
	 * lines.
	 */
	private static final String START_REGEX = makeRegex(START_SIGNATURES);
	private static final String END_REGEX = makeRegex(END_SIGNATURES);

	/**
	 * Removes all signature lines from the given content
	 * 
	 * @param inputContent
	 * @return
	 */
	public static String removeSignatures(String inputContent) {
		String properContent = "";
		// Splits on "\n" only, and the result is trimmed.
		for (String content : inputContent.split("\n")) {

			// Check whether it is a signature line or not
			if (isSignature(content) == false) {
				properContent += content + "\n";
			}
		}

		return properContent.trim();
	}

	/**
	 * To check whether the given content is a Greeting or not Return true if it
	 * is. if not it will return false
	 * 
	 * @param content
	 * @return boolean
	 */
	public static boolean isGreeting(String content) {
		// Punctuation runs become spaces before matching, so "Hi, John!" is checked as "hi john".
		String processed_content = content.trim().replaceAll("\\p{Punct}+", " ").trim().toLowerCase();

		// Starter's check
		if (checkStartSignatures(processed_content)) {
			return true;
		}

		// Punctuation is already replaced and the text trimmed, so this is true only for an empty
		// result, that is, a blank or punctuation-only line.
		if (specialCharacterChecks(processed_content)) {
			return true;
		}

		if (content.replaceAll("-{2,}", "").trim().length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * To check whether the given content is a signature or not Return true if
	 * it is. if not it will return false
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isSignature(String content) {
		// Blank and punctuation-only lines return true, so runModel stops at them once content has
		// started.
		String processed_content = content.trim().replaceAll("\\p{Punct}+", " ").trim().toLowerCase();
		// END regards check
		if (checkEndSignatures(processed_content)) {
			return true;
		}

		if (specialCharacterChecks(processed_content)) {
			return true;
		}

		if (content.replaceAll("-{2,}", "").trim().length() == 0) {
			return true;
		}

		return false;
	}

	///
	/// Private functions used to filter text
	///

	/**
	 * To check whether the given content has only Special characters or not. If
	 * so return true otherwise return false
	 * 
	 * @param content
	 * @return
	 */
	private static boolean specialCharacterChecks(String content) {
		// Special Character check
		if (content.replaceAll("\\p{Punct}+\\s+", "").length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * To check whether the given content has start or end signature or not. If
	 * so return true otherwise return false
	 * 
	 * @param content
	 * @return
	 */
	private static boolean checkStartEndSignatures(String content) {
		String[] candidates = content.split("\\s+");
		if ((candidates.length < MAX_START_END_LENGTH)
				&& (content.matches(START_REGEX) || content.matches(END_REGEX))) {
			return true;
		}
		return false;
	}

	/**
	 * To check whether the given content has start signature or not. If so
	 * return true otherwise return false.
	 * 
	 * @param content
	 * @return
	 */
	private static boolean checkStartSignatures(String content) {
		String[] candidates = content.split("\\s+");
		// Starter's check
		if ((candidates.length < MAX_START_END_LENGTH) && content.matches(START_REGEX)) {
			return true;
		}

		return false;

	}

	/**
	 * To check whether the given content has end signature or not. If so return
	 * true otherwise return false
	 * 
	 * @param content
	 * @return
	 */
	private static boolean checkEndSignatures(String content) {
		String[] candidates = content.split("\\s+");
		// END regards check
		if ((candidates.length < MAX_START_END_LENGTH) && (content.matches(END_REGEX))) {
			return true;
		}
		return false;

	}

	/**
	 * To make regular expression for Starter and Ende
	 * 
	 * @param list
	 * @return
	 */
	private static String makeRegex(List<String> list) {
		String backReference = "";
		String regex = "(";

		for (int i = 0; i < list.size(); i++) {
			regex += "^" + list.get(i) + "[,]*|";
			backReference = "^" + list.get(i) + "\\s+\\w+[,]*";
			regex += backReference;
			if (i != list.size() - 1) {
				regex += "|";
			}
		}

		return regex + ")";
	}

}
