/*
 * Fixed names for fastText jobs: the suffixes of the .bin and .vec outputs, each module's command
 * with its train, test and model file names, and the record fields that form a text.
 */
package com.norvatia.ml.nlp.fasttext;

public class FasttextConstants {

	/**
	 * The files fastText writes beside the model path.
	 */
	public enum FTFileOutputs {
		BIN(".bin"), VEC(".vec");

		private final String format;

		FTFileOutputs(String format) {
			this.format = format;
		}

		public String getFormat() {
			return format;
		}
	}

	/**
	 * Each training module with the fastText command it runs and the file names it uses.
	 */
	public enum FTModules {
		CLASSIFICATION("supervised", "classification"), WORD_EMBEDDING("skipgram", "wordembedding");

		private final String module;
		private final String name;

		FTModules(String module, String name) {
			this.module = module;
			this.name = name;
		}

		public String getModule() {
			return module;
		}

		/**
		 * Built from the name part: CLASSIFICATION gives classification_train.txt,
		 * classification_test.txt and classification_model.
		 */
		public String getTrainFileName() {
			return name + "_train.txt";
		}

		public String getTestFileName() {
			return name + "_test.txt";
		}

		public String getModelName() {
			return name + "_model";
		}
	}

	/**
	 * The JSON fields of a record that hold its text, joined in this order.
	 */
	public enum FTModelType {
		/**
		 * Has one field only, so the joined text is the record's text value alone.
		 */
		TEXT("text");

		private final String[] fields;

		FTModelType(String... fields) {
			this.fields = fields;
		}

		public String[] getFields() {
			return fields;
		}
	}
}
