/*
 * Trains fastText models through JFastText command runs, scores them on a held-out file, and
 * answers classification and nearest-word queries. train(JSONObject) reads the paths
 * FasttextDataProcessor wrote, picks the output to discard per module, and delegates to the
 * lower-level train, which runs the command and optionally calls testModel. Classifier queries
 * share a static, size-bounded cache of loaded models keyed by model id; train and invalidateCache
 * evict an id so its next query reloads from disk. Word-embedding queries read the vector file on
 * every call.
 */
package com.norvatia.ml.nlp.fasttext;

import com.github.jfasttext.JFastText;
import com.github.jfasttext.JFastText.ProbLabel;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTFileOutputs;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModules;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.nlp.word2vec.Word2Vec;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.MathUtils;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Fasttext {
	
	private static final Logger LOGGER = Logger.getLogger(Fasttext.class.getName());
	
	/**
	 * Holds at most fasttext.cache.size models (5 when unset); an evicted or invalidated id is
	 * reloaded by runClassifier on its next query.
	 */
	private static Cache<String, JFastText> cache = CacheBuilder.newBuilder().maximumSize(Configuration.getInteger("fasttext.cache.size", 5)).build();
	
	/**
	 * Takes the prefix that was given to -output during training and loads the binary model at
	 * that prefix plus the BIN suffix.
	 */
	private static final Function<String, JFastText> FT_MODEL_SUPPLIER = modelPath -> {
		modelPath = modelPath + FTFileOutputs.BIN.getFormat();
		JFastText jft = new JFastText();
		jft.loadModel(modelPath);
		LOGGER.info("Loaded model from " + modelPath);
		return jft;
	};
	
	protected static void invalidateCache(String modelId) {
		cache.invalidate(modelId);
	}
	
	/**
	 * For WORD_EMBEDDING the binary output is deleted and no test runs, so the response has no
	 * Accuracy; other modules delete the vector output and require testFile. Counts from data
	 * preparation are copied in when present. Invalidating modelID last makes the next
	 * runClassifier call load the retrained model instead of a cached older one.
	 */
	public static JSONObject train(JSONObject fileDetails, FasttextParameters ftParams, String modelID) throws MLException {
		LOGGER.info(fileDetails.toString(4));
		LOGGER.info(ftParams.toJSON().toString(4));
		
		String trainFile = fileDetails.getString("trainFile");
		String modelPath = fileDetails.getString("modelFile");
		
		String testFile;
		FTFileOutputs fileToBeDeleted;
		FTModules ftModule = ftParams.getTrainingModule();
		switch(ftModule) {
		case WORD_EMBEDDING:
			fileToBeDeleted = FTFileOutputs.BIN;
			testFile = null;
			break;
		default:
			fileToBeDeleted = FTFileOutputs.VEC;
			testFile = fileDetails.getString("testFile");
			break;
		}
		
		JSONObject response = train(ftModule.getModule(), trainFile, testFile, modelPath, ftParams, fileToBeDeleted);
		
		if (fileDetails.has("noOfLabels")) {
			response.put("noOfLabels", fileDetails.getLong("noOfLabels"));
		}
		
		if (fileDetails.has("noOfTrainingData")) {
			response.put("noOfTrainingData", fileDetails.getLong("noOfTrainingData"));
		}
		
		if (fileDetails.has("noOfTestData")) {
			response.put("noOfTestData", fileDetails.getLong("noOfTestData"));
		}
		
		cache.invalidate(modelID);
		return response;
	}
	
	public static JSONObject train(String moduleName, String trainFilePath, String testFilePath, String modelOutputPath, FasttextParameters ftParams, FTFileOutputs fileToBeDeleted) throws MLException {
		// Any exception from the command reaches the caller wrapped in a RuntimeException, so a
		// failed run never gets to the delete or test steps.
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				try {
					JFastText jft = new JFastText();
					jft.runCmd(new String[] { moduleName
							, "-input"   , trainFilePath
							, "-output"  , modelOutputPath
							, "-minCount", String.valueOf(ftParams.getMinCount())
							, "-dim"     , String.valueOf(ftParams.getDimension())
							, "-epoch"   , String.valueOf(ftParams.getEpoch())
					});
					return null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		
		LOGGER.info("Saved model at " + modelOutputPath);
		
		// fastText writes several outputs under the same prefix; a null fileToBeDeleted keeps all
		// of them.
		if (fileToBeDeleted != null) {
			String fileNameToBeDeleted = modelOutputPath + fileToBeDeleted.getFormat();
			FileUtils.deleteFile(fileNameToBeDeleted);
			LOGGER.info("Deleted " + fileNameToBeDeleted);
		}
		
		JSONObject response = new JSONObject();
		
		if (testFilePath != null) {
			double accuracy = testModel(testFilePath, modelOutputPath);
			response.put("Accuracy", accuracy);
		}
		
		return response;
	}
	
	public static double testModel(String testFilePath, String modelPath) throws MLException {
		// Loads from disk without reading or filling the cache, so it always scores the file just
		// written.
		JFastText jft = FT_MODEL_SUPPLIER.apply(modelPath);
		
		int matched = 0;
		int tot = 0;
		try(BufferedReader fileReader = new BufferedReader(new FileReader(testFilePath))) {
			String line;
			while ((line = fileReader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// Only the first whitespace-separated token is taken as the label, so on a
					// line like "__label__a __label__b text" the second label becomes part of the
					// content.
					String labelToken = line.split("\\s+")[0];
					String actualLabel = processLabel(labelToken);
					String content = line.substring(labelToken.length()).trim();
					
					// Top-1 prediction; a line with no prediction still counts in tot and lowers
					// accuracy.
					Map<String, Double> results = predict(jft, content);
					if (results.size() > 0) {
						String predictedLabel = results.keySet().iterator().next();
						if (actualLabel.equals(predictedLabel)) {
							matched++;
						}
					}
					tot++;
				}
			}
			fileReader.close();
			
			// A percentage rounded to two decimals: 45 matched of 60 gives 0.75, then 75.0. An
			// empty or all-blank file makes 0/0 NaN, returned as 0.0.
			double accuracy = (double) matched / tot;
			if (Double.isNaN(accuracy)) {
				return 0.0D;
			} else {
				return MathUtils.twoDecimalFormat(accuracy * 100);
			}
		} catch (IOException e) {
			throw new MLException(e.getMessage(), e);
		}
	}
	
	public static QueryResponse runClassifier(SimpleTextData data, FasttextParameters ftParams, String modelPath, String modelId) throws MLException {
		JFastText jft = null;
		// intern() yields one shared lock object per id string, so concurrent first queries for
		// the same model load it once while different ids load in parallel.
		synchronized (modelId.intern()) {
			jft = cache.getIfPresent(modelId);
			if (jft == null) {
				jft = FT_MODEL_SUPPLIER.apply(modelPath);
				cache.put(modelId, jft);
			}
		}
		
		QueryResult queryResult = new QueryResult();
		
		List<String> queries = data.getQueryList();
		try {
			for (String queryValue : queries) {
				JSONObject inputQuery = new JSONObject(queryValue);
				Map<String, Double> results = predict(jft, inputQuery, ftParams);
				queryResult.addResult(results, ftParams.getTopK(), true);
			}
			return queryResult;
		} catch (JSONException e) {
			throw new MLException("queryValues must be a JSONObject", null);
		}
	}

	public static Map<String, Double> predict(JFastText jft, JSONObject inputQuery, FasttextParameters ftParams) throws MLException {
		String content = FasttextUtil.processText(inputQuery, ftParams.getModelType(), ftParams.doCleanData());
		return predict(jft, content, ftParams.getTopK());
	}

	public static Map<String, Double> predict(JFastText jft, String content) throws MLException {
		return predict(jft, content, 1);
	}
	
	public static Map<String, Double> predict(JFastText jft, String content, int topK) {
		content = content.toLowerCase();
		List<ProbLabel> prediction = null;
		try {
			prediction = jft.predictProba(content, topK);
		}catch(RuntimeException e) {
			throw new RuntimeException("Model haven't loaded successfully for fasttext predict:",e);
		}
		// LinkedHashMap keeps the order predictProba returned, which testModel relies on when it
		// takes the first key as the prediction.
		Map<String, Double> results = new LinkedHashMap<>();
		for (ProbLabel probLabel : prediction) {
			String label = processLabel(probLabel.label);
			// logProb is a natural log, so -0.693 becomes about 0.5 and is stored as 50.0.
			double prob = MathUtils.twoDecimalFormat(Math.exp(probLabel.logProb) * 100.0);
			results.put(label, prob);
		}
		return results;
	}
	
	private static String processLabel(String label) {
		// Removes every occurrence of the label prefix, so "__label__spam" becomes "spam".
		return label.replaceAll("__label__", "");
	}
	
	public static QueryResponse runWordEmbeddings(SimpleTextData data, FasttextParameters ftParams, String vecFilePath) throws MLException {
		Map<String, double[]> word2vec = NLPUtils.readWord2VecFile(vecFilePath, ftParams.getDimension(), 1);
		LOGGER.info("Loaded .vec file from " + vecFilePath);
		
		QueryResult queryResult = new QueryResult();
		
		List<String> queries = data.getQueryList();
		for (String queryValue : queries) {
			queryValue = queryValue.toLowerCase();
			Map<String, Double> similarityResults = findNeighbors(queryValue, word2vec, ftParams.getTopK());
			queryResult.addResult(similarityResults, ftParams.getTopK(), false);
		}
		
		return queryResult;
	}

	/**
	 * Compares the query word with every other vocabulary entry through
	 * Word2Vec.findVectorSimilarity; a word outside the vocabulary returns an empty map, and the
	 * word itself is never among its neighbors.
	 */
	private static Map<String, Double> findNeighbors(String word, Map<String, double[]> word2vec, int topK) throws MLException {
		Map<String, Double> similarity = new HashMap<>();
		
		if (word2vec.containsKey(word)) {
			double[] srcVector = word2vec.get(word);
			
			for (String key : word2vec.keySet()) {
				if (!key.equals(word)) {
					double[] targetVector = word2vec.get(key);
					double sim = Word2Vec.findVectorSimilarity(srcVector, targetVector);
					similarity.put(key, sim);
				}
			}
			
			return NLPUtils.sortByValue(similarity);
		}
		
		return similarity;
	}
	
}
