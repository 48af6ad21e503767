/*
 * Strips greetings and trailing signature text from email bodies by labelling each line with a
 * model and keeping one run of content lines. runModel turns HTML into text when real tags are
 * found, deletes non-ASCII characters, drops a matching Outlook first line, leading blank lines
 * and leading greetings, then lets Preprocessor split the text into per-line records and graphic
 * features. constructQueryData one-hot encodes each record with the EmailZonerData maps and asks
 * XGBoostModel for one label per record. executeAlgorithm runs this for every query string and
 * returns the results as JSON.
 */
package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.nlp.emailfeatureextractor.Html2Text.Html2TextJsoupImpl;
import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;
import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.Preprocessor;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.api.data.SimpleQueryData;
import com.norvatia.ml.wrapper.api.execute.Executor;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ml.dmlc.xgboost4j.java.XGBoostError;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SignatureRemovalExecutor extends Executor {
	/**
	 * Matches every character outside 0x00 to 0x7F; runModel deletes each match before the text is
	 * split into lines.
	 */
	private static String nonAsciiRegex = "[^\\x00-\\x7f]"; // To handle non
															// english
															// character
	private static String multiLangRegex = "[\\uFE30-\\uFE4F]|[\\u20D0-\\u20E3]|[\\u2190-\\u28FF]|[\\u2FF0-\\u2FFB]|[\\uFFF9-\\uFFFD]|[\\uA000-\\uA4C6]|[\\u3200-\\u32FE]|[\\uFE50-\\uFE6B]|[\\u2000-\\u200F]|[\\u2012-\\u2017]|[\\u2020-\\u2031]|[\\u2038-\\u206F]";

	/**
	 * EmailZonerData.init runs when the executor is built, so it comes before any executeAlgorithm
	 * call on this executor.
	 */
	public SignatureRemovalExecutor() throws MLException, XGBoostError {
		EmailZonerData.init();
	}

	public static final Pattern EMAIL_ADDRESS = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	/**
	 * For plain text, select("*") returns the document root plus the html, head and body elements
	 * Jsoup adds, so subtracting 4 makes plain text count as 0.
	 */
	public static int countHtmlElements(String content) {
		Document doc = Jsoup.parse(content);
		Elements elements = doc.select("*");
		int count = elements.size();
		for (Element el : elements) {
			// An address in angle brackets may be parsed as a tag; elements named like an email
			// address are not counted as HTML.
			if (el.nodeName().matches(EMAIL_ADDRESS.toString()))
				count--;
		}
		return count - 4;
	}

	/**
	 * Takes the content as input and returns the cleaned content
	 * 
	 * @param content
	 * @return
	 * @throws MLException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public static String runModel(String content) throws MLException, IOException, NoSuchAlgorithmException {
		String modelPath = MLFiles.getResourceDirPath() +File.separator+"signature_removal"+ File.separator + "signature_removal_model.onnx";
		int htmlCount = countHtmlElements(content);
		if (htmlCount >= 1) {
			content = new Html2TextJsoupImpl().getText(content);
		}

		// Remove regional Characters from the input email
		content = content.replaceAll(nonAsciiRegex, "");

		// manual handling of Outlook
		content = outlookHandling(content);

		// Multiple greeting messages handling
		content = greetingHandling(content);

		Preprocessor process = new Preprocessor(false);
		Context context = new Context();
		// The feature list must be prepared on the context before processRecord fills its record
		// list and graphic features.
		process.prepareFeatureList.apply(context);
		context = process.processRecord("", content, context);

		ArrayList<ArrayList<Object>> recordList = context.getRecordList();
		EmailZonerData ezData = new EmailZonerData();
		// Tokenize and get List of Labels
		List<Long> queryData = SignatureRemovalExecutor.constructQueryData(recordList, ezData, modelPath);
		// features.get(i) is read for each i below query size, so the feature list is expected to
		// line up with recordList.
		ArrayList<HashMap<String, Object>> features = context.getGraphicFeatures();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < queryData.size(); i++) {
			boolean isSignature = SignatureRemovalFilter.isSignature(features.get(i).get("TEXT").toString());
			// skip lines until the first actual content line
			if (!isSignature && Double.compare(queryData.get(i), 0) != 0 || result.size() != 0) {
				// After collecting starts, a zero label or a signature line ends the loop, so only
				// the first run is returned.
				if ((Double.compare(queryData.get(i), 0) == 0 || isSignature))
					break; // break if 0 and the coming text whether signature or
							// not is not a actual content
				result.add(features.get(i).get("TEXT").toString());
			}
		}
		// Returns the empty string when no line qualifies.
		return String.join("\n", result);
	}

	private static List<Long> constructQueryData(ArrayList<ArrayList<Object>> recordList, EmailZonerData ezData,
			String modelPath) throws NoSuchAlgorithmException, IOException, MLException {
		Map<Integer, Map<Double, Integer>> immutablefeatureMap = ezData.getImmutablefeatureMap();
		List<String> featureList = ezData.getFeatureList();
		List<Integer> classIndex = ezData.getClassificationLabelIndex();

		int featureListLength = featureList.size();
		// Length of the vector given to the model: all featureList columns except the
		// classification-label columns.
		int consolidatedFeatureCount = featureListLength - classIndex.size();

		List<Long> queryData = new ArrayList<>();

		for (ArrayList<Object> record : recordList) {
			// create empty array for transformed value
			String[] tranformedValue = new String[record.size()];
			for (int featureIndex = 0; featureIndex < tranformedValue.length; featureIndex++) {
				// Values are parsed from their string form and looked up as Double keys, so a
				// lookup hits only when the parsed value is equal to a key.
				double testValue = Double.parseDouble("" + record.get(featureIndex));
				Map<Double, Integer> labelMap = immutablefeatureMap.get(featureIndex);
				if (labelMap.containsKey(testValue)) {
					tranformedValue[featureIndex] = labelMap.get(testValue).toString();
				} else {
					tranformedValue[featureIndex] = null;
				}
			}

			float[] binaryLabel = new float[featureList.size()];
			// create binary label of input data
			for (int index = 0; index < featureList.size(); index++) {
				String featureLabel = featureList.get(index);
				// Entries read as feature_label, e.g. "3_1" sets this column to 1 only when
				// feature 3 mapped to label 1; unmapped features give 0.
				String[] splits = featureLabel.split("_");
				int feature = Integer.parseInt(splits[0]);
				int label = Integer.parseInt(splits[1]);
				if (tranformedValue[feature] != null) {
					int originalLabel = Integer.parseInt(tranformedValue[feature]);
					if (originalLabel == label) {
						binaryLabel[index] = 1;
					} else {
						binaryLabel[index] = 0;
					}
				} else {
					binaryLabel[index] = 0;
				}
			}

			float[] testfeatureValues = new float[consolidatedFeatureCount];
			double testlabel = 0;
			double testnumberofClassIndex = 0;
			int featureIndex = 0;
			// Copies non-class columns in order into consecutive slots: with five columns and
			// classIndex [1,3], columns 0, 2 and 4 fill slots 0, 1 and 2.
			for (int index = 0; index < featureListLength; index++) {
				// check if input label is a classification label
				if (!classIndex.contains(index)) { // if it is not,
													// consider it as a
													// feature
					testfeatureValues[featureIndex] = binaryLabel[index];
					featureIndex++;
				} else {
					double classIndexValue = binaryLabel[index];
					if (testnumberofClassIndex == 1 && classIndexValue == 1)
						testlabel = 1;
					testnumberofClassIndex = testnumberofClassIndex + 1;
				}
			}

			try {
				// Each record yields one label, so queryData stays index-aligned with recordList.
				XGBoostModel model = new XGBoostModel();
				long res = model.queryModel(testfeatureValues);
				queryData.add(res);
			} catch (XGBoostError e) {
				throw new MLException(StatusCode.BAD_REQUEST, "XGBoost query exception", e);
			}
		}

		return queryData;
	}

	@Override
	protected QueryResponse executeAlgorithm(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException {

		// Any other Data or parameter type fails here with a ClassCastException.
		SimpleQueryData sqData = (SimpleQueryData) data;
		SRParameters srParams = (SRParameters) algorithmParameters;
		JSONObject cleanedContentJson = new JSONObject();
		List<String> queryList = sqData.getList();
		try {
			for (int index = 0; index < queryList.size(); index++) {
				String cleanedContent = SignatureRemovalExecutor.runModel(queryList.get(index));
				// Keys are 1-based: the first query is stored as cleanedContent1.
				cleanedContentJson.put("cleanedContent" + (index + 1), cleanedContent);
			}
		} catch (NoSuchAlgorithmException e) {
			// Each checked failure becomes a BAD_REQUEST MLException with a fixed message, and no
			// partial JSON is returned.
			throw new MLException(StatusCode.BAD_REQUEST, "No Such Algorithm Exception", null);
		} catch (MLException e) {
			throw new MLException(StatusCode.BAD_REQUEST, "Exception in Run Model", null);
		} catch (IOException e) {
			throw new MLException(StatusCode.BAD_REQUEST, "IO Exception", null);
		}

		QueryResult queryResponse = new QueryResult();
		queryResponse.setCleanedContent(cleanedContentJson);
		return queryResponse;
	}

	@Override
	protected void preExecutorProcess(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException {
	}

	/**
	 * Drops leading lines that isGreeting accepts and stops at the first other line. For "Hi
	 * John,", blank, "Please call", the first two are dropped, since a blank line counts as
	 * punctuation only, leaving "Please call\n". If every line is a greeting, the empty string is
	 * returned.
	 */
	public static String greetingHandling(String content) {
		String[] lines = content.split("\r\n|\r|\n");
		int ind;
		content = "";
		for (ind = 0; ind < lines.length; ind++) {
			if (SignatureRemovalFilter.isGreeting(lines[ind]))
				continue;
			break;
		}

		for (int i = ind; i < lines.length; i++) {
			// Every kept line ends with "\n", including the last.
			content += lines[i] + "\n";
		}
		return content;
	}

	/**
	 * Drops the first line when its trimmed text equals an entry of the Outlook list, then skips
	 * blank lines and rejoins the rest with "\n".
	 */
	public static String outlookHandling(String content) {
		EmailZonerData emailZonerData = new EmailZonerData();
		List<String> outlookHandlingList = emailZonerData.getOutlookContent();
		// Trimming first removes leading blank lines, so lines[0] is the first non-blank line;
		// empty input still yields one empty element.
		String[] lines = content.trim().split("\r\n|\r|\n");
		int index = 0;
		content = "";
		for (String s : outlookHandlingList) {
			if (lines[0].trim().equals(s)) {
				index = 1;
				break;
			}
		}

		// Starts at 1 when the first line matched an Outlook entry and at 0 otherwise.
		for (; index < lines.length; index++) {
			if (lines[index].trim().length() != 0)
				break;
		}

		for (int i = index; i < lines.length; i++) {
			content += lines[i] + "\n";
		}
		return content;
	}
}
