/*
 * Persists a named custom type with an optional long description, a type code, a horizontal
 * position, a laboratory id and the action and action-off ids. It has no logic beyond field
 * access. The initialisers make a new object start with an empty name, pos_x 0 and laboratory 1,
 * so the non-null name column has a value before setName is called.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_CustomType")
public class CustomType {

	@Column(name = "name", nullable=false)
	@Index(name = "IDX_CustomType_name")
	private String name = "";

	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_CustomType_description")
	private String description;

	@Column(name = "type_id", nullable=false)
	@Index(name = "IDX_CustomType_action")
	private Long type_id;

	@Column(name = "action_id", nullable=false)
	@Index(name = "IDX_CustomType_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_CustomType_action_off")
	private Long action_off_id;

	/**
	 * columnDefinition gives the generated column a database default of 0, and the initialiser
	 * gives new objects the same 0.
	 */
	@Column(columnDefinition="int default 0", nullable=false)
	@Index(name = "IDX_CustomType_pos_x")
	private int pos_x = 0;

	/**
	 * With no Column annotation, JPA maps it by default under the field name; new objects start in
	 * laboratory 1.
	 */
	@Index(name = "IDX_CustomType_laboratory")
	private Long laboratory_id = 1L;

	/**
	 * Identity key assigned by the database on insert, null before that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long customtype_id;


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
		this.description = description;
	}

	public Long getType_id() {
		return type_id;
	}

	public void setType_id(Long type_id) {
		this.type_id = type_id;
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

	public int getPos_x() {
		return pos_x;
	}

	public void setPos_x(int pos_x) {
		this.pos_x = pos_x;
	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public Long getCustomtype_id() {
		return customtype_id;
	}

	public void setCustomtype_id(Long customtype_id) {
		this.customtype_id = customtype_id;
	}
	
}
