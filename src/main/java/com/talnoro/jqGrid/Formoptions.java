/*
 * Holds the form option elmsuffix of one grid column as plain text.
 */
package com.talnoro.jqGrid;

public class Formoptions {
	private String elmsuffix;

	public String getElmsuffix() {
		return elmsuffix;
	}

	public void setElmsuffix(String elmsuffix) {
		this.elmsuffix = elmsuffix;
	}

}
