/*
 * Holds the edit options for one grid column. EditoptionsConverter writes it out in place of
 * field-by-field reflection, leaving out each null field and shaping the value list according to
 * form.
 */
package com.talnoro.jqGrid;

import java.util.List;

public class Editoptions {
	private List<Select> value;
	private String custom_element;
	private String custom_value;
	/**
	 * Chooses how value is written: 1 joins the Select values into one string, and any other
	 * number writes one child node per Select, named by its name. It starts at 0.
	 */
	private Integer form = 0;
	private String dataUrl;
	private String dataInit;
	private String defaultValue;

	public Editoptions() {

	}

	public Editoptions(Integer form) {
		this.form = form;
	}

	public List<Select> getValue() {
		return value;
	}

	public void setValue(List<Select> value) {
		this.value = value;
	}

	public String getCustom_element() {
		return custom_element;
	}

	public void setCustom_element(String custom_element) {
		this.custom_element = custom_element;
	}

	public String getCustom_value() {
		return custom_value;
	}

	public void setCustom_value(String custom_value) {
		this.custom_value = custom_value;
	}

	public Integer getForm() {
		return form;
	}

	public void setForm(Integer form) {
		this.form = form;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getDataInit() {
		return dataInit;
	}

	public void setDataInit(String dataInit) {
		this.dataInit = dataInit;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
