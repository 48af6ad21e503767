/*
 * Wraps a list of query strings; the list is kept as given, not copied.
 */
package com.norvatia.ml.wrapper.api.data;

import java.util.List;

public class SimpleQueryData extends Data {

	private final List<String> list;

	public SimpleQueryData(List<String> list) {
		this.list = list;
	}

	public List<String> getList() {
		return list;
	}
}
