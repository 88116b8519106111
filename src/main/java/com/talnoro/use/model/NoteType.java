/*
 * Persists a note type with a name, a required parent_type code, a laboratory id that defaults to
 * 1, and action and action-off ids. The accessors only assign and return.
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
@Table(name = "USE_NoteType")
public class NoteType {

	@Column(name = "name", nullable=false)
	@Index(name = "IDX_NoteType_name")
	private String name;
	
	@Column(name = "action_id", nullable=false)
	@Index(name = "IDX_NoteType_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_NoteType_action_off")
	private Long action_off_id;
	
	@Column(name = "parent_type", nullable=false)
	@Index(name = "IDX_NoteType_parent_type")
	private Long parent_type;
	
	/**
	 * Mapped by JPA defaults under the field name; new objects start in laboratory 1.
	 */
	@Index(name = "IDX_NoteType_laboratory")
	private Long laboratory_id = 1L; 

	/**
	 * Identity key assigned by the database on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long notetype_id;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long actionId) {
		this.action_id = actionId;
	}

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long actionOffId) {
		this.action_off_id = actionOffId;
	}
	
	public Long getParent_type() {
		return parent_type;
	}

	public void setParent_type(Long parent_type) {
		this.parent_type = parent_type;
	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
	
	public Long getNotetype_id() {
		return notetype_id;
	}

	public void setNotetype_id(Long notetype_id) {
		this.notetype_id = notetype_id;
	}	
	

}
