/*
 * Maps one row of INV_Laboratory as a JPA entity with a name, a description, a required action_id,
 * an optional action_off_id and a division_id. CollectionKit and LabUserLevel rows hold a
 * laboratory_id column of the same name as this entity's generated key.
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

import org.hibernate.annotations.Index;

@Entity
@Table(name = "INV_Laboratory")
public class Laboratory {
	
	@Index(name = "IDX_Laboratory_name")
	private String name;
	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_Laboratory_description")
	private String description;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Laboratory_action")
	private Long action_id;
	/**
	 * No nullable attribute is given, so the column takes the JPA default and allows null.
	 */
	@Column(name = "action_off_id")
	@Index(name = "IDX_Laboratory_action_off")
	private Long action_off_id;
	/**
	 * New laboratories start with division_id 1 unless the setter replaces it before saving.
	 */
	@Index(name = "IDX_Laboratory_division")
    private Long division_id=1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long laboratory_id;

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
		// Description text passes through Util.setStringLength with
		// Constants.BASIC_VARCHAR_LONG_LENGTH before being kept for the varchar(4096) column.
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public Long getAction_id() {
		return action_id;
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
	public Long getDivision_id() {
		return division_id;
	}
	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
	}
	public Long getLaboratory_id() {
		return laboratory_id;
	}
	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
}
