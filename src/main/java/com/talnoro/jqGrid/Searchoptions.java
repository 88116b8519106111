/*
 * Holds a column's search options, dataUrl and value, as plain strings.
 */
package com.talnoro.jqGrid;

public class Searchoptions {
	private String dataUrl;
	private String value;

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
