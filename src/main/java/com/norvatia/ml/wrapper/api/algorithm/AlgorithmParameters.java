package com.norvatia.ml.wrapper.api.algorithm;

/**
 * Base of the settings a job runs with.
 */
public abstract class AlgorithmParameters {
}
