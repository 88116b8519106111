/*
 * JPA entity for an inventory category in the INV_Category table, keyed by a generated id and tied
 * to a laboratory and to the action ids that record its creation and retirement. The two-argument
 * constructor marks an object as new through the transient persist flag, while objects built
 * through the no-argument constructor keep it false. Equality and hashing use only name and
 * laboratory id, so an uploaded category can be matched against stored ones before it has an id.
 */
package com.talnoro.inventory.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * Category of items within a laboratory. A category made from an upload is new (persist) until it
 * is saved; categories are equal by name and laboratory.
 */
@Entity
@Table(name = "INV_Category")
public class Category {

	@Index(name = "IDX_Category_name")
	private String name;
	@Column(name = "description", columnDefinition = "varchar(4096)")
	private String description;
	@Index(name = "IDX_Category_laboratory")
	private Long laboratory_id;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Category_action")
	private Long action_id;
	@Column(name = "action_off_id")
	@Index(name = "IDX_Category_action_off")
	private Long action_off_id;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long category_id;
	/**
	 * Not stored; true only for objects made by the two-argument constructor.
	 */
	@Transient
	private boolean persist;

	public Category() {
	}

	public Category(String name, Long laboratory_id) {
		this.name = name;
		this.laboratory_id = laboratory_id;
		persist = true;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		// The column is varchar(4096); the text passes through Util.setStringLength with
		// BASIC_VARCHAR_LONG_LENGTH before it is kept.
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getAction_off_id() {
		return action_off_id;
	}
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}
	public Long getCategory_id() {
		return category_id;
	}
	public boolean isPersist() {
		return persist;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Category)) return false;
		Category c = (Category) o;
		// String.valueOf turns null into the text null, so two categories with null names in the
		// same laboratory are equal, and hashCode's concatenation treats nulls the same way.
		return String.valueOf(name).equals(String.valueOf(c.name)) && String.valueOf(laboratory_id).equals(String.valueOf(c.laboratory_id));
	}
	@Override
	public int hashCode() {
		return (name + "/" + laboratory_id).hashCode();
	}
}
