/*
 * Preprocessor calls getHandle once per line and extractor, in list order, and that order fixes
 * the columns of a row.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.nlp.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;

/**
 * A feature extractor: its handle is one link of the Preprocessor's chain.
 */
public abstract class Features {

	public abstract Handler<Context> getHandle();
}
