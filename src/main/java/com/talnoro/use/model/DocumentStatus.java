/*
 * Persists a named status with action and action-off ids and a laboratory id, through plain
 * accessors with no logic.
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
@Table(name = "USE_DocumentStatus")
public class DocumentStatus {

	@Column(name = "name", nullable=false)
	@Index(name = "IDX_DocumentStatus_name")
	private String name;
	
	@Column(name = "action_id", nullable=false)
	@Index(name = "IDX_DocumentStatus_action")
	private Long action_id;

	/**
	 * The only nullable id here; the column definitions require name and action_id.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_DocumentStatus_action_off")
	private Long action_off_id;
	
	/**
	 * Mapped by JPA defaults under the field name; a new object is in laboratory 1 unless set
	 * otherwise.
	 */
	@Index(name = "IDX_DocumentStatus_laboratory")
	private Long laboratory_id = 1L; 

	/**
	 * Identity key, null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long documentStatus_id;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
	
	public Long getDocumentStatus_id() {
		return documentStatus_id;
	}

	public void setDocumentStatus_id(Long documentStatus_id) {
		this.documentStatus_id = documentStatus_id;
	}
	

}
