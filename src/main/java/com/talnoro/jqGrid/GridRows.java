package com.talnoro.jqGrid;

import java.util.List;

/**
 * One jqGrid page: page number, page count, record count and rows, with the totals and chart
 * points of a report.
 */
public class GridRows {
	/**
	 * These counts are primitives and read 0 when unset. The report parts below stay null unless a
	 * report fills them in.
	 */
	private long page;
	private long total;
	private long records;
	private List<GridInfo> rows;
	private Statistics statistics;
	private List<Graph> graph;
	private List<String> ykeys;
	private List<String> labels;
	private List<String> lineColors;

	public void setPage(long page) {
		this.page = page;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setRecords(long records) {
		this.records = records;
	}

	public void setRows(List<GridInfo> rows) {
		this.rows = rows;
	}

	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}

	public void setGraph(List<Graph> graph) {
		this.graph = graph;
	}

	public void setYkeys(List<String> ykeys) {
		this.ykeys = ykeys;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setLineColors(List<String> lineColors) {
		this.lineColors = lineColors;
	}
}
