/*
 * Persists a folder node whose parent_id points to another folder and may be null, with a
 * laboratory id that defaults to 1 and a key generated on insert; the accessors only assign and
 * return.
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
@Table(name = "USE_DocumentFolder")
public class DocumentFolder {

	@Column(name = "parent_id", nullable=true)
	@Index(name = "IDX_DocumentFolder_parent")
	private Long parent_id;

	/**
	 * Unannotated, so JPA maps it by default under the field name.
	 */
	@Index(name = "IDX_DocumentFolder_laboratory")
	private Long laboratory_id = 1L; 

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long documentFolder_id;

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}
	
	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
	
	public Long getDocumentFolder_id() {
		return documentFolder_id;
	}

	public void setDocumentFolder_id(Long documentFolder_id) {
		this.documentFolder_id = documentFolder_id;
	}
	
}
