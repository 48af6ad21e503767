package com.norvatia.ml.wrapper.api.data;

/**
 * Base of the inputs an Executor or a job takes.
 */
public abstract class Data {
}
