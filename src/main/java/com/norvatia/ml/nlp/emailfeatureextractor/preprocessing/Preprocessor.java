/*
 * Works in two calls: prepareFeatureList fills a Context's extractor list, then processRecord
 * gives each non-blank line its own row and map and runs the extractors in list order. Each row's
 * columns therefore follow LINE_FEATURES, with an NgramModelHandler last when it is enabled.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.preprocessing;

import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;
import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors.Features;
import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors.LineFeature;
import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors.NgramModelHandler;
import com.norvatia.ml.nlp.signatureremoval.SignatureRemovalExecutor;
import com.norvatia.ml.nlp.signatureremoval.SignatureRemovalFilter;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Turns the lines of an email into rows of feature values, one row per non-blank line, by
 * running the chain of feature extractors that prepareFeatureList puts into the context.
 */
public class Preprocessor {

	private static final Pattern PHONE_NUMBER = Pattern.compile(NLPUtils.PHONE_NUM_REGEX);
	/**
	 * A line of 25 words scores 10 for wordCount.
	 */
	private static final int MAX_WORD_COUNT = 10;

	/**
	 * The per-line features, in the column order of a record row.
	 */
	private static final List<Features> LINE_FEATURES = List.of(
			new LineFeature("isGreeting", line -> SignatureRemovalFilter.isGreeting(line) ? 1 : 0),
			new LineFeature("isSignature", line -> SignatureRemovalFilter.isSignature(line) ? 1 : 0),
			new LineFeature("hasEmailAddress", line -> SignatureRemovalExecutor.EMAIL_ADDRESS.matcher(line).find() ? 1 : 0),
			new LineFeature("hasPhoneNumber", line -> PHONE_NUMBER.matcher(line).find() ? 1 : 0),
			new LineFeature("wordCount", line -> (int) Math.min(words(line).count(), MAX_WORD_COUNT)),
			new LineFeature("endsWithPunctuation", line -> line.trim().matches(".*[.?!]$") ? 1 : 0),
			new LineFeature("isCapitalized", line -> words(line).allMatch(word -> !Character.isLowerCase(word.charAt(0))) ? 1 : 0));

	public final Function<Context, Context> prepareFeatureList;

	/**
	 * Trims before splitting on NLPUtils.MULTI_SPACE_REGEX, so the ends of the line add no empty
	 * token.
	 */
	private static Stream<String> words(String line) {
		return Arrays.stream(line.trim().split(NLPUtils.MULTI_SPACE_REGEX));
	}

	/**
	 * With ngramFeatures the chain also feeds each line to an NgramModelHandler.
	 */
	public Preprocessor(boolean ngramFeatures) {
		// Only appends, so applying it twice to one Context runs every extractor twice per line
		// and doubles each row.
		prepareFeatureList = context -> {
			context.getFeatures().addAll(LINE_FEATURES);
			if (ngramFeatures) {
				context.getFeatures().add(new NgramModelHandler());
			}
			return context;
		};
	}

	/**
	 * Runs the chain over each non-blank line of content, until a handler stops it.
	 */
	public Context processRecord(String recordId, String content, Context context) {
		// Splits on Windows, old Mac and Unix line endings; \r\n comes first in the alternation,
		// so it counts as one break.
		for (String line : content.split("\r\n|\r|\n")) {
			// Blank lines get no row, so four lines with one blank among them give three rows, as
			// the n-gram test checks.
			if (!Utils.hasValue(line)) {
				continue;
			}
			HashMap<String, Object> graphicFeatures = new HashMap<>();
			graphicFeatures.put("TEXT", line);
			// Added before the chain runs because each LineFeature writes to the last row and the
			// last map.
			context.getRecordList().add(new ArrayList<>());
			context.getGraphicFeatures().add(graphicFeatures);
			context.setSentences(line);
			for (Features feature : context.getFeatures()) {
				// A false return ends only this line's chain; the next line starts again at the
				// first extractor.
				if (!feature.getHandle().handle(context)) {
					break;
				}
			}
		}
		return context;
	}
}
