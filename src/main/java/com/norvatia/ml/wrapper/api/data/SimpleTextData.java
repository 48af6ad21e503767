/*
 * Holds the caller's list as given; the tests pass one JSON string or one word per query to
 * Fasttext.
 */
package com.norvatia.ml.wrapper.api.data;

import java.util.List;

public class SimpleTextData extends Data {

	private final List<String> queryList;

	public SimpleTextData(List<String> queryList) {
		this.queryList = queryList;
	}

	public List<String> getQueryList() {
		return queryList;
	}
}
