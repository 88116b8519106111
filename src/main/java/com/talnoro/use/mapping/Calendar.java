/*
 * Holds one calendar event's id, title, start, end, billing, class name and access texts, all
 * strings; the class has setters only, so nothing here reads the values back.
 */
package com.talnoro.use.mapping;

/**
 * One calendar event.
 */
public class Calendar {
	private String id;
	private String title;
	private String start;
	private String end;
	private String billing;
	private String className;
	private String access;

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public void setBilling(String billing) {
		this.billing = billing;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setAccess(String access) {
		this.access = access;
	}
}
