/*
 * Template method: execute always calls the two abstract steps in this order with the same
 * arguments, so an MLException from preExecutorProcess means executeAlgorithm never runs.
 */
package com.norvatia.ml.wrapper.api.execute;

import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;

/**
 * Runs a job: preExecutorProcess first, then executeAlgorithm, whose result is returned.
 */
public abstract class Executor {

	/**
	 * Adds no handling of its own; exceptions from either step reach the caller unchanged.
	 */
	public QueryResponse execute(Data data, AlgorithmParameters algorithmParameters, String modelType) throws MLException {
		preExecutorProcess(data, algorithmParameters, modelType);
		return executeAlgorithm(data, algorithmParameters, modelType);
	}

	protected abstract void preExecutorProcess(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException;

	protected abstract QueryResponse executeAlgorithm(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException;
}
