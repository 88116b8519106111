package com.talnoro.use.mapping;

/**
 * A value sent under a parameter name, or under the id that the name ends with.
 */
public class NameValue {
	private Long id;
	/**
	 * name_id holds the id found at the end of the name. Both ids are boxed and null when absent,
	 * and name has no getter.
	 */
	private Long name_id;
	private String name;
	private String value;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getName_id() {
		return name_id;
	}
	public void setName_id(Long name_id) {
		this.name_id = name_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
