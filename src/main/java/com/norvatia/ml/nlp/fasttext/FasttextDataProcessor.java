/*
 * Turns uploaded training data into the plain-text files fastText trains on, under the model's
 * data folder, and returns the JSON that Fasttext.train reads: trainFile, testFile for
 * classification, row and label counts, and modelFile. Word-embedding input is one .txt copied
 * line by line. Classification input is one JSON-lines file or a zip of them, parsed into an
 * FTData that groups processed text by label string; persistClassificationData then shuffles each
 * label's rows and splits them 80/20 into train and test files.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModelType;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModules;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FasttextDataProcessor {
	
	private static final Logger LOGGER = Logger.getLogger(FasttextDataProcessor.class.getName());
	/**
	 * Fraction of each label's rows sent to the train file; the product is truncated toward zero
	 * by the int cast.
	 */
	private static final float TRAIN_TEST_SPLIT = 0.80F;
	
	public static JSONObject prepareTrainingFiles(String inputPath, String modelID, FasttextParameters ftParams) throws MLException {
		String dataDir = MLFiles.getModelDataFolderPath(modelID);
		FileUtils.createDir(dataDir);
		LOGGER.info("created dir at " + dataDir);
		
		JSONObject dataPreparationDetails;
		FTModules ftModule = ftParams.getTrainingModule();
		// File names come from the module alone, so preparing the same model id again writes to
		// the same paths.
		String trainFile = dataDir + File.separator + ftModule.getTrainFileName();
		switch(ftModule) {
		case WORD_EMBEDDING:
			dataPreparationDetails = prepareWordEmbeddingFiles(inputPath, trainFile);
			break;
		default:
			FTData inputFileContents = prepareClassificationFiles(inputPath, ftParams);
			String testFile = dataDir + File.separator + ftModule.getTestFileName();
			dataPreparationDetails = persistClassificationData(inputFileContents.getDatapoints(), trainFile, testFile, ftParams.isMultiLabelClassification());
			break;
		}
		
		String modelDir = MLFiles.getModelModelFolderPath(modelID);
		FileUtils.createDir(modelDir);
		LOGGER.info("created dir at " + modelDir);
		
		// modelFile is passed to fastText as -output; Fasttext appends format suffixes to it when
		// loading and deleting outputs.
		String modelPath = modelDir + File.separator + ftModule.getModelName();
		
		dataPreparationDetails.put("modelFile", modelPath);
		
		return dataPreparationDetails;
	}
	
	private static JSONObject prepareWordEmbeddingFiles(String inputFilePath, String trainFile) throws MLException {
		JSONObject dataPreparationDetails = new JSONObject();
		dataPreparationDetails.put("trainFile", trainFile);
		
		if (inputFilePath.endsWith(".txt")) {
			// The train file opens in append mode, so lines go after anything already in it, and
			// the count read back from the file includes those lines.
			try(BufferedReader reader = new BufferedReader(new FileReader(inputFilePath)); FileWriter trainWriter = new FileWriter(trainFile, true)) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (Utils.hasValue(line)) {
						// Blank lines are dropped and the rest trimmed and lowercased, so "  Hello
						// World " is written as "hello world".
						line = line.trim().toLowerCase();
						trainWriter.write(line + "\n");
					}
				}
				reader.close();
				trainWriter.close();
				
				long trainDataCount = FileUtils.countLines(trainFile);
				LOGGER.info("Total no of lines" + trainDataCount);
				dataPreparationDetails.accumulate("noOfTrainingData", trainDataCount);
			} catch (IOException e) {
				throw new MLException(e.getMessage(), e);
			}
		} else {
			throw new MLException("Invalid file format for file " + inputFilePath + ". It must be .txt", null);
		}
		return dataPreparationDetails;
	}

	private static FTData prepareClassificationFiles(String inputPath, FasttextParameters ftParams) throws MLException {
		FTData allContents;
		// Only the suffix "zip" is checked; every extracted file must then be .txt or .jsonl, or
		// jsonlToFT throws and the whole preparation fails. The finally block removes the temp
		// directory on success and failure alike.
		if (inputPath.endsWith("zip")) {
			try {
				allContents = new FTData();
				String extractedFileDir = Files.createTempDirectory("ft_input_files").toString();
				try {
					FileUtils.unzipFolder(inputPath, extractedFileDir);
					LOGGER.info("Extracted files at " + extractedFileDir);
					List<String> allFilePaths = FileUtils.getFileList(extractedFileDir);
					for (String filePath : allFilePaths) {
						FTData fileContents = jsonlToFT(filePath, ftParams);
						allContents.mergeDatapoints(fileContents.getDatapoints());
					}
				} finally {
					FileUtils.deleteDirectory(extractedFileDir);
					LOGGER.info("Deleted extracted files at " + extractedFileDir);
				}
			} catch (IOException e) {
				throw new MLException(e.getMessage(), e);
			}
		} else {
			allContents = jsonlToFT(inputPath, ftParams);
		}
		
		return allContents;
	}
	
	private static FTData jsonlToFT(String filePath, FasttextParameters ftParams) throws MLException {
		boolean isValidFile = filePath.endsWith(".txt") || filePath.endsWith(".jsonl");
		if (!isValidFile) {
			throw new MLException("Invalid file format for file " + filePath + ". It must be jsonl or txt", null);
		}
		
		boolean cleanData = ftParams.doCleanData();
		boolean isMultiLabel = ftParams.isMultiLabelClassification();
		String outputCol = ftParams.getOutputCol();
		FTModelType ftModelType = ftParams.getModelType();
		
		FTData ftData = new FTData();

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (Utils.hasValue(line)) {
					JSONObject data = new JSONObject(line);
					// One line lacking outputCol aborts the whole file; this MLException is not
					// caught by the JSONException handler below.
					if (!data.has(outputCol)) {
						throw new MLException("couldn't able to find outputCol [" + outputCol + "] in training data", null);
					}
					String content = FasttextUtil.processText(data, ftModelType, cleanData);
					String label;
					if (isMultiLabel) {
						try {
							// Labels ["a","b"] become "__label__a __label__b", the form fastText
							// reads for several labels on one line; an empty array gives an empty
							// label string.
							JSONArray allLabels = data.getJSONArray(outputCol);
							String multiLabels = "";
							for (int i = 0; i < allLabels.length(); i++) {
								String currLabel =  "__label__" + allLabels.getString(i);
								multiLabels = multiLabels + " " + currLabel;
							}
							label = multiLabels.trim();
						} catch (JSONException e) {
							throw new MLException("For multi-label classification, labels should be present in JSONArray", e);
						}
					} else {
						label = "__label__" + data.getString(outputCol);
					}
					ftData.addData(label, content);
				}
			}
		} catch (JSONException e) {
			// Any unparsable line, or a single label that is not a JSON string, ends here with
			// this generic message.
			throw new MLException("File contents must be a JSONObject", null);
		} catch (IOException e) {
			throw new MLException(e.getMessage(), e);
		}
		
		return ftData;
	}
	
	private static JSONObject persistClassificationData(Map<String, List<String>> datapoints, String trainFile, String testFile, boolean isMultiLable) throws MLException {
		JSONObject dataPreparationDetails = new JSONObject();
		dataPreparationDetails.put("trainFile", trainFile);
		dataPreparationDetails.put("testFile", testFile);
		
		// Both writers append, so rows from an earlier run on the same paths stay in the files.
		try (FileWriter trainWriter = new FileWriter(trainFile, true); FileWriter testWriter = new FileWriter(testFile, true)) {
			for (String label : datapoints.keySet()) {
				List<String> contents = datapoints.get(label);
				int totalCount = contents.size();
				// The split is per label: train gets trainCount rows, so 10 rows give 8 train and
				// 2 test; a label with one row goes only to test.
				int trainCount = (int) (totalCount * TRAIN_TEST_SPLIT);
				// Shuffles the stored list in place, so which rows go to test differs between
				// runs.
				Collections.shuffle(contents);

				for (int i = 0; i < contents.size(); i++) {
					if (i < trainCount) {
						trainWriter.write(label + " " + contents.get(i) + "\n");
					} else {
						testWriter.write(label + " " + contents.get(i) + "\n");
					}
				}
			}

			trainWriter.close();
			testWriter.close();
			
			// Counted after closing, so the numbers include any lines present before this run.
			long trainDataCount = FileUtils.countLines(trainFile);
			long testDataCount = FileUtils.countLines(testFile);
			int labelCount = datapoints.keySet().size();
			
			LOGGER.info("Total training data count " + trainDataCount);
			LOGGER.info("Total test data count " + testDataCount);
			
			dataPreparationDetails.accumulate("noOfTrainingData", trainDataCount);
			dataPreparationDetails.accumulate("noOfTestData", testDataCount);
			// Added only for single-label data, where each key is one class; in multi-label data a
			// key is a whole label combination.
			if (!isMultiLable) {
				LOGGER.info("New class labels count " + labelCount);
				dataPreparationDetails.accumulate("noOfLabels", labelCount);
			}
		} catch (IOException e) {
			throw new MLException(e.getMessage(), e);
		}
		
		return dataPreparationDetails;
	}
	
	/* This class holds Label-DataPoints, where labels can be either single or multi */
	private static class FTData {
		// Map<LABEL, DATAPOINTS>
		private final Map<String, List<String>> datapoints;

		public FTData() {
			this.datapoints = new LinkedHashMap<String, List<String>>();
		}
		
		/**
		 * The first row for a label stores a new list; later rows append to that same list.
		 */
		public void addData(String label, String content) throws MLException {
			List<String> contents = datapoints.getOrDefault(label, new ArrayList<>());
			contents.add(content);
			datapoints.put(label, contents);
		}
		
		/**
		 * Appends the incoming list into the existing one in place; a key seen for the first time
		 * keeps the incoming list object itself.
		 */
		private static final BiFunction<List<String>, List<String>, List<String>> MERGE_LIST = (a, b) -> { a.addAll(b); return a; };
		
		public void mergeDatapoints(Map<String, List<String>> newDatapoints) {
			for (String key : newDatapoints.keySet()) {
				datapoints.merge(key, newDatapoints.get(key), MERGE_LIST);
			}
		}
		
		public Map<String, List<String>> getDatapoints() {
			return datapoints;
		}
	}
}
