/*
 * Maps one row of INV_CollectionKit as a JPA entity: a named kit with an optional description, a
 * required action_id, an optional action_off_id and a laboratory_id. Collection rows carry a
 * collectionkit_id column of the same name as this entity's generated key.
 */
package com.talnoro.inventory.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "INV_CollectionKit")
public class CollectionKit {
	
	@Index(name = "IDX_CollectionKit_name")
	private String name;
	@Column(name = "description", columnDefinition = "varchar(4096)", nullable = true)
	@Index(name = "IDX_CollectionKit_description")
	private String description;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_CollectionKit_action")
	private Long action_id;
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_CollectionKit_action_off")
	private Long action_off_id;
	/**
	 * A new kit starts with laboratory_id 1 unless setLaboratory_id is called before saving, and
	 * passing null replaces that default with a null column.
	 */
	@Index(name = "IDX_CollectionKit_laboratory")
    private Long laboratory_id=1L;
	/**
	 * Assigned by the database identity column on insert, so it is null on an unsaved object.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long collectionkit_id;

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
	public Long getCollectionkit_id() {
		return collectionkit_id;
	}
	public void setCollectionkit_id(Long collectionkit_id) {
		this.collectionkit_id = collectionkit_id;
	}
}
