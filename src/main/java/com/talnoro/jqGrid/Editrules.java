/*
 * Holds the validation flags of one grid column, written by XStream reflection because no
 * converter is registered for it. Each flag is a Boolean object so it can stay null, and XStream
 * reflection leaves null fields out, so only the rules that were set appear.
 */
package com.talnoro.jqGrid;

public class Editrules {
    private Boolean required;
    private Boolean edithidden;
    private Boolean number;
    private Boolean integer;
    private Boolean date;
    private Boolean time;
    private Boolean custom;
    /**
     * Kept as a String, so it is written as quoted text.
     */
    private String custom_func;
	public Boolean getRequired() {
		return required;
	}
	public void setRequired(Boolean required) {
		this.required = required;
	}
	public Boolean getEdithidden() {
		return edithidden;
	}
	public void setEdithidden(Boolean edithidden) {
		this.edithidden = edithidden;
	}
	public Boolean getNumber() {
		return number;
	}
	public void setNumber(Boolean number) {
		this.number = number;
	}
	public Boolean getInteger() {
		return integer;
	}
	public void setInteger(Boolean integer) {
		this.integer = integer;
	}
	public Boolean getDate() {
		return date;
	}
	public void setDate(Boolean date) {
		this.date = date;
	}
	public Boolean getTime() {
		return time;
	}
	public void setTime(Boolean time) {
		this.time = time;
	}
	public Boolean getCustom() {
		return custom;
	}
	public void setCustom(Boolean custom) {
		this.custom = custom;
	}
	public String getCustom_func() {
		return custom_func;
	}
	public void setCustom_func(String custom_func) {
		this.custom_func = custom_func;
	}
}
