/*
 * Runs the fastText flow end to end: preparing train and test files from JSON lines, text or zip
 * input, then training, testing, and querying classification and word-embedding models, plus the
 * MLException messages for bad input. Input files go to a JUnit temp folder and models go below
 * the MLFiles paths.
 */
package com.norvatia.ml.nlp.fasttext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FasttextTest {

	/**
	 * Five sentences per label; records picks them by i % 5, so 20 rows per label use each
	 * sentence four times.
	 */
	private static final String[] SPORTS = { "the team won the match", "a great goal in the final game",
			"the player scored twice", "fans cheered the team at the stadium", "the coach praised the players" };
	private static final String[] FINANCE = { "the bank raised interest rates", "stocks fell on the market today",
			"the company reported quarterly profit", "investors bought more shares", "the budget deficit grew" };

	@TempDir
	Path tempDir;

	/** Models go to the git-ignored models/ folder; files are appended to, so each run starts clean. */
	private static String freshModelId(String modelID) throws IOException {
		// The model folder, models/<modelID>, is the parent of the data folder.
		File modelDir = new File(MLFiles.getModelDataFolderPath(modelID)).getParentFile();
		if (modelDir.exists()) {
			FileUtils.deleteDirectory(modelDir.getPath());
		}
		return modelID;
	}

	private Path write(String name, String content) throws IOException {
		return Files.writeString(tempDir.resolve(name), content);
	}

	private static String records(int perLabel) {
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < perLabel; i++) {
			// One JSON object per line, sports then finance, so 2 x perLabel lines in all; finance
			// rows carry the label investors.
			records.append(new JSONObject().put("text", SPORTS[i % 5]).put("label", "sports")).append('\n');
			records.append(new JSONObject().put("text", FINANCE[i % 5]).put("label", "investors")).append('\n');
		}
		return records.toString();
	}

	@Test
	void classificationIsPreparedTrainedAndQueried() throws Exception {
		String modelID = freshModelId("test-classification");
		// A small dim and many epochs keep training quick on 40 rows; topK 2 asks for both labels.
		FasttextParameters params = new FasttextParameters(new JSONObject().put("epoch", 50).put("dim", 10).put("topK", 2));
		JSONObject details = FasttextDataProcessor.prepareTrainingFiles(write("in.jsonl", records(20)).toString(), modelID, params);
		// 80% of each label's 20 rows to train
		assertEquals(32, details.getLong("noOfTrainingData"));
		// The other 20%, 4 rows per label, goes to test.
		assertEquals(8, details.getLong("noOfTestData"));
		assertEquals(2, details.getLong("noOfLabels"));

		JSONObject trained = Fasttext.train(details, params, modelID);
		assertTrue(trained.getDouble("Accuracy") >= 75, trained.toString());
		String modelPath = details.getString("modelFile");
		assertTrue(new File(modelPath + ".bin").exists());
		// the label is not read as content: a row of unseen words gets no prediction
		assertEquals(50.0, Fasttext.testModel(write("test.txt", "__label__investors zzz\n__label__sports the team won\n").toString(), modelPath));
		// Classification writes the .bin file but no .vec.
		assertTrue(!new File(modelPath + ".vec").exists());

		// Queries are JSON strings that hold the model type's text field; each yields one result
		// array, in query order.
		JSONArray results = Fasttext.runClassifier(new SimpleTextData(List.of("{\"text\":\"The team scored a goal in the game\"}",
				"{\"text\":\"The bank reported profit as stocks fell\"}")), params, modelPath, modelID).toJSON().getJSONArray("results");
		assertEquals(2, results.length());
		assertEquals(2, results.getJSONArray(0).length());
		assertEquals("sports", results.getJSONArray(0).getJSONObject(0).getString("label"));
		assertEquals("investors", results.getJSONArray(1).getJSONObject(0).getString("label"));
		// probScore is a percentage, so above 50 means the top label got more than half.
		assertTrue(results.getJSONArray(0).getJSONObject(0).getDouble("probScore") > 50);

		MLException notJson = assertThrows(MLException.class, () -> Fasttext.runClassifier(
				new SimpleTextData(List.of("plain text")), params, modelPath, modelID));
		assertEquals("queryValues must be a JSONObject", notJson.getMessage());
	}

	@Test
	void multiLabelRecordsArePreparedFromAZipWithFolders() throws Exception {
		Path zip = tempDir.resolve("in.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			// A folder entry, a nested file and a top-level .txt file check that zips are walked
			// through their folders and that both extensions are read.
			out.putNextEntry(new ZipEntry("part/"));
			out.putNextEntry(new ZipEntry("part/a.jsonl"));
			// The blank line is skipped, leaving three records: two labelled sports and news, one
			// labelled finance.
			out.write("{\"text\":\"Goal\",\"tags\":[\"sports\",\"news\"]}\n\n{\"text\":\"Rates\",\"tags\":[\"finance\"]}\n".getBytes());
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write("{\"text\":\"Match\",\"tags\":[\"sports\",\"news\"]}\n".getBytes());
		}
		// multiLabel reads a label array from the outputCol tags.
		FasttextParameters params = new FasttextParameters(new JSONObject().put("multiLabel", true).put("outputCol", "tags"));
		JSONObject details = FasttextDataProcessor.prepareTrainingFiles(zip.toString(), freshModelId("test-multilabel"), params);

		List<String> train = Files.readAllLines(Path.of(details.getString("trainFile")));
		List<String> test = Files.readAllLines(Path.of(details.getString("testFile")));
		// two rows of one label combination give one train row; a single row goes to test
		assertEquals(1, train.size());
		// Labels come in array order before the lower-cased text; the kept row may be either the
		// Goal or the Match record.
		assertTrue(train.get(0).matches("__label__sports __label__news (goal|match)"), train.toString());
		assertEquals(2, test.size());
		assertTrue(test.contains("__label__finance rates"), test.toString());
		// No label count is reported for multi-label data.
		assertTrue(!details.has("noOfLabels"));

		MLException notArray = assertThrows(MLException.class, () -> FasttextDataProcessor.prepareTrainingFiles(
				write("single.jsonl", "{\"text\":\"Goal\",\"tags\":\"sports\"}").toString(), "test-multilabel", params));
		assertEquals("For multi-label classification, labels should be present in JSONArray", notArray.getMessage());
	}

	@Test
	void badTrainingInputEndsInMLException() throws Exception {
		FasttextParameters params = new FasttextParameters(new JSONObject());
		String modelID = freshModelId("test-bad-input");
		// A record without the label field: the message names outputCol with its default.
		assertEquals("couldn't able to find outputCol [label] in training data", assertThrows(MLException.class,
				() -> FasttextDataProcessor.prepareTrainingFiles(write("a.jsonl", "{\"text\":\"no label\"}").toString(), modelID, params)).getMessage());
		// Text that is not JSON in a .txt file is refused for classification.
		assertEquals("File contents must be a JSONObject", assertThrows(MLException.class,
				() -> FasttextDataProcessor.prepareTrainingFiles(write("b.txt", "not json").toString(), modelID, params)).getMessage());
		// Only the end of the message is checked for the csv file.
		assertTrue(assertThrows(MLException.class, () -> FasttextDataProcessor.prepareTrainingFiles(
				write("c.csv", "text,label").toString(), modelID, params)).getMessage().endsWith("It must be jsonl or txt"));
		FasttextParameters embedding = new FasttextParameters(new JSONObject().put("trainingModule", "WORD_EMBEDDING"));
		// Word embeddings take only .txt, so a jsonl file is refused.
		assertTrue(assertThrows(MLException.class, () -> FasttextDataProcessor.prepareTrainingFiles(
				write("d.jsonl", "words").toString(), modelID, embedding)).getMessage().endsWith("It must be .txt"));
	}

	@Test
	void wordEmbeddingsGiveNearestWords() throws Exception {
		String modelID = freshModelId("test-embedding");
		StringBuilder corpus = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			// Each pass writes ten lines and a blank one; 20 passes give the 200 training rows
			// checked below, so blank lines are not counted.
			corpus.append(String.join("\n", SPORTS)).append("\n\n").append(String.join("\n", FINANCE)).append('\n');
		}
		FasttextParameters params = new FasttextParameters(new JSONObject().put("trainingModule", "WORD_EMBEDDING")
				.put("dim", 10).put("minCount", 1).put("topK", 3));
		JSONObject details = FasttextDataProcessor.prepareTrainingFiles(write("corpus.txt", corpus.toString()).toString(), modelID, params);
		assertEquals(200, details.getLong("noOfTrainingData"));
		// Embeddings train on every line and get no test file.
		assertTrue(!details.has("testFile"));

		Fasttext.train(details, params, modelID);
		String vecFile = details.getString("modelFile") + ".vec";
		// Embedding training leaves the .vec but no .bin, the reverse of classification.
		assertTrue(!new File(details.getString("modelFile") + ".bin").exists());

		// Embedding queries are plain words, not JSON; an unknown word yields an empty array.
		JSONArray results = Fasttext.runWordEmbeddings(new SimpleTextData(List.of("Team", "unknownword")), params, vecFile)
				.toJSON().getJSONArray("results");
		JSONArray neighbours = results.getJSONArray(0);
		assertEquals(3, neighbours.length());
		for (int i = 0; i < 3; i++) {
			// The query word itself is never among its neighbours.
			assertTrue(!neighbours.getJSONObject(i).getString("word").equals("team"));
		}
		// Neighbours come in order of falling similarity.
		assertTrue(neighbours.getJSONObject(0).getDouble("similarity") >= neighbours.getJSONObject(2).getDouble("similarity"));
		assertEquals(0, results.getJSONArray(1).length());
	}
}
