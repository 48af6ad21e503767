package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;

/**
 * Signature removal takes no settings.
 */
public class SRParameters extends AlgorithmParameters {
}
