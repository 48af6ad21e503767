/*
 * Builds the filesystem paths of the NLP models and data files once, at class initialisation. Each
 * path joins the resource directory from MLFiles, a subdirectory name and a file name, using the
 * platform's File.separator. For example, if the resource directory were "/res" on Unix,
 * TOKENIZER_FILE_PATH would be "/res/tokenizer/en-tokenizer-custom.bin". The private names hold
 * the subdirectory names, and the public constants hold the full paths.
 */
package com.norvatia.ml.nlp.util;

import com.norvatia.ml.wrapper.conf.MLFiles;

import java.io.File;

public class NLPFiles {
	/**
	 * RESOURCE_PATH comes from a method call, so it is not a compile-time constant. It is read
	 * once when this class loads, and a later change in MLFiles is not seen here. It must stay
	 * declared before the paths that use it.
	 */
	private static final String RESOURCE_PATH = MLFiles.getResourceDirPath(),
			TOKENIZER = "tokenizer", CHUNKER = "chunker", WORDFORM = "wordform",
			NER_FINDER = "nerfinder", STOPWORDS = "stopwords", WIKI_TITLE = "wiki_title", WORD2VEC = "word2vec",
			COREFERENCE = "coreference", DNR = "domainnamerecommender", PASSPHRASE = "passphrasegenerator";

	public static final String TOKENIZER_FILE_PATH = RESOURCE_PATH + File.separator + TOKENIZER + File.separator
			+ "en-tokenizer-custom.bin";
	
	public static final String CHUNKER_FILE_PATH = RESOURCE_PATH + File.separator + CHUNKER + File.separator
			+ "en-chunker.bin";
	
	public static final String WORDFORM_INFL_PATH = RESOURCE_PATH + File.separator + WORDFORM + File.separator
			+ "infl.txt";

	public static final String WORDFORM_MASS_NOUNS_PATH = RESOURCE_PATH + File.separator + WORDFORM + File.separator
			+ "massnouns.txt";

	public static final String STOPWORDS_FILE_PATH = RESOURCE_PATH + File.separator + STOPWORDS + File.separator
			+ "stopwords.txt";

	public static final String WORDTOVEC_CREATOR_ICON_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator
			+ "icon-creator.txt";

	public static final String WORDTOVEC_CLIQ_ICON_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator
			+ "icon-cliq.txt";

	/**
	 * Unlike the others, this constant names a directory only. Callers add the file name
	 * themselves.
	 */
	public static final String ENTITY_FINDER_PATH = RESOURCE_PATH + File.separator + NER_FINDER;

	public static final String WIKI_TITLE_PATH = RESOURCE_PATH + File.separator + WIKI_TITLE + File.separator
			+ "wiki-title-weights.txt";
	
	public static final String GLOVE_WORD2VEC_FILE_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator
			+ "glove-vectors.txt";
	
	public static final String GLOVE_WORD2VEC_FILE_PATH_50D = RESOURCE_PATH + File.separator + WORD2VEC + File.separator
			+ "glove-vectors50D.txt";

	public static final String COMMON_TAGS_FILE_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator
			+ "common-categories.txt";
	
	public static final String COREFERENCE_MALE_NAMES_FILE_PATH = RESOURCE_PATH + File.separator + COREFERENCE + File.separator
			+ "male_names.txt";
	
	public static final String COREFERENCE_FEMALE_NAMES_FILE_PATH = RESOURCE_PATH + File.separator + COREFERENCE + File.separator
			+ "female_names.txt";
	
	public static final String COREFERENCE_SINGULAR_NAMES_FILE_PATH = RESOURCE_PATH + File.separator + COREFERENCE + File.separator
			+ "singular_person_names.txt";

	public static final String DNR_WORD_CORPUS_370K = RESOURCE_PATH + File.separator + DNR + File.separator
			+ "wordcorpus370k.csv";

	public static final String DNR_PERSON = RESOURCE_PATH + File.separator + DNR + File.separator
			+ "person-names.txt";

	public static final String DNR_PROFANE_WORDS = RESOURCE_PATH + File.separator + DNR + File.separator
			+ "profane-words.txt";
	public static final String PASSPHRASE_CLEANEDWORDS = RESOURCE_PATH + File.separator + PASSPHRASE + File.separator
			+ "cleanedjsonfile.json";
	
	/**
	 * The subdirectory here is an inline literal rather than one of the private names above.
	 */
	public static final String ASSIST_TARGETFILE_PATH = RESOURCE_PATH + File.separator + "text_similarity" + File.separator
			+ "assistTargetFile.txt";
	
	
	
}
