/*
 * Lazily loads and caches the OpenNLP sentence, tokenizer, part-of-speech, lemmatizer and chunker
 * models behind one shared instance. The tokenizer and chunker are read from files under the
 * resource directory through FileUtils.createInstance, which is handed a function that builds the
 * model from an input stream. The other three are built from classpath resources by URL. Each
 * getter builds its model on the first call and then keeps returning that same object. Every
 * IOException is wrapped in an MLException, and no call order is required.
 */
package com.norvatia.ml.nlp.textprocessor;

import com.norvatia.ml.nlp.util.NLPFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.CustomLambdaUtils;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.IOException;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.lemmatizer.LemmatizerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.tokenize.TokenizerModel;

public class NLPModelLoader {
	private static NLPModelLoader nlpModelLoader;
	private SentenceModel sentenceModel;
	private TokenizerModel tokenizerModel;
    private POSModel posTaggerModel;
    private LemmatizerModel lemmatizerModel;
    private ChunkerModel chunkerModel;

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static NLPModelLoader getInstance(){
        if (nlpModelLoader == null) {
            nlpModelLoader = new NLPModelLoader();
        }
        return nlpModelLoader;
    }
    
    public TokenizerModel getTokenizerModel() throws MLException {
		// If loading throws, the field stays null, so the next call tries again.
		if (tokenizerModel == null) {
			try {
				String tokenPath = NLPFiles.TOKENIZER_FILE_PATH;
				// The TokenizerModel stream constructor throws the checked IOException, which a
				// plain lambda cannot declare. rethrowFunction wraps the lambda so that this
				// checked exception can reach the catch below.
				tokenizerModel =  FileUtils.createInstance(
						tokenPath, 
						CustomLambdaUtils.rethrowFunction(inputStream -> {
							return new TokenizerModel(inputStream);
						}));	
			} catch (IOException e) {
				throw new MLException("Error while initializing TokenizerModel",e);
			}
		}
		return tokenizerModel;
	}

	public POSModel getPosTaggerModel() throws MLException {
        if (posTaggerModel == null) {
            try {
                // The leading slash makes the lookup absolute on the classpath rather than
                // relative to this class's package.
                posTaggerModel  = new POSModel(NLPModelLoader.class.getResource("/opennlp-en-ud-ewt-pos-1.3-2.5.4.bin"));
            } catch (IOException e) {
            	throw new MLException("Error while initializing POSModel",e);
            }
        }
        return posTaggerModel;
    }
	
	public LemmatizerModel getLemmatizerModel() throws MLException {
        if (lemmatizerModel == null) {
            try {
                lemmatizerModel = new LemmatizerModel(NLPModelLoader.class.getResource("/opennlp-en-ud-ewt-lemmas-1.3-2.5.4.bin"));
            } catch (IOException e) {
            	throw new MLException("Error while initializing LemmatizerModel",e);
            }
        }
        return lemmatizerModel;
    }
	
	/**
	 * Unlike the other getters, this one is protected, so only this package and subclasses can
	 * reach the sentence model.
	 */
	protected SentenceModel getSentenceDetectorModel() throws MLException {
		if (sentenceModel == null) {
            try {
                sentenceModel  = new SentenceModel(NLPModelLoader.class
                												.getResource("/opennlp-en-ud-ewt-sentence-1.3-2.5.4.bin"));
            } catch (IOException e) {
                throw new MLException("Error while initializing SentenceModel",e);
            }
        }
		return sentenceModel;
	}
	
	public ChunkerModel getChunkerModel() throws MLException {
        if (chunkerModel == null) {
            try {
                // The path comes from NLPFiles, so it is fixed when that class is initialised.
                String chunkerPath = NLPFiles.CHUNKER_FILE_PATH;
                chunkerModel 	   =  FileUtils.createInstance(
                										chunkerPath, 
                										CustomLambdaUtils.rethrowFunction(inputStream -> {
                											return new ChunkerModel(inputStream);
                                                         }));
            } catch (IOException e) {
            	throw new MLException("Error while initializing Chunker model : ",e);
            }
        }
        return chunkerModel;
    }
}
