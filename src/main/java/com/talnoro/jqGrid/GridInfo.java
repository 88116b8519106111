package com.talnoro.jqGrid;

import java.util.List;

/**
 * One jqGrid row: its id and the values of its cells.
 */
public class GridInfo {
	/**
	 * The id is a primitive, so a row whose id is never set reports 0.
	 */
	private long id;
	private List<String> cell;

	public void setId(long id) {
		this.id = id;
	}

	public List<String> getCell() {
		return cell;
	}

	public void setCell(List<String> cell) {
		this.cell = cell;
	}
}
