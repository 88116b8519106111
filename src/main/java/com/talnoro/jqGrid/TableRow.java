/*
 * Holds one table row as an ordered list of name and value pairs, which TableConverter turns into
 * JSON keys.
 */
package com.talnoro.jqGrid;

import java.util.List;

public class TableRow {
	List<Select> row;

	public List<Select> getRow() {
		return row;
	}

	public void setRow(List<Select> row) {
		this.row = row;
	}

}
