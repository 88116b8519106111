/*
 * Pairs a name with a value, both fixed by the constructor and then only read.
 */
package com.talnoro.jqGrid;

/**
 * A name and its value.
 */
public class Select {
	private String name;
	private String value;

	public Select(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
