/*
 * Holds two Long ids, each set by its own setter and never read here.
 */
package com.talnoro.use.mapping;

/**
 * A pair of ids.
 */
public class Ids {
	private Long id1;
	private Long id2;

	public void setId1(Long id1) {
		this.id1 = id1;
	}
	public void setId2(Long id2) {
		this.id2 = id2;
	}
}
