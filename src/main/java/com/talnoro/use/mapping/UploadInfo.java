package com.talnoro.use.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to an upload or a change: code is the error text, empty when all went well.
 */
public class UploadInfo {
	/**
	 * An empty code means success, so a reply that never calls setCode reports no error.
	 */
	private String code = "";
	private String name;
	private String type;
	private long size;
	/**
	 * The lists start empty, never null. The getters return these lists, so callers add ids to
	 * them directly.
	 */
	private List<Long> newItems = new ArrayList<Long>();
	private List<Long> updatedItems = new ArrayList<Long>();

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public List<Long> getNewItems() {
		return newItems;
	}
	public List<Long> getUpdatedItems() {
		return updatedItems;
	}
}
