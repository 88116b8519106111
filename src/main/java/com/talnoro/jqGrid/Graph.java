package com.talnoro.jqGrid;

/**
 * One chart point: the x value and up to eight series values v0 to v7.
 */
public class Graph {
	private String x;
	/**
	 * Series that are never set stay null, so a point may carry fewer than eight values.
	 */
	private String v0;
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;
	private String v6;
	private String v7;

	public void setX(String x) {
		this.x = x;
	}

	public void setV0(String v0) {
		this.v0 = v0;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}

	public void setV4(String v4) {
		this.v4 = v4;
	}

	public void setV5(String v5) {
		this.v5 = v5;
	}

	public void setV6(String v6) {
		this.v6 = v6;
	}

	public void setV7(String v7) {
		this.v7 = v7;
	}
}
