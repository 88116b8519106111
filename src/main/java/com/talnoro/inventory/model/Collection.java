/*
 * Maps one row of the INV_Collection table as a JPA entity that links an item_id to a
 * collectionkit_id with an amount and an optional description. Every reference is a plain Long id
 * rather than a mapped association, so loading a row never loads the item, kit or actions it
 * points to.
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
@Table(name = "INV_Collection")
public class Collection {
	
	@Column(name = "description", columnDefinition = "varchar(4096)", nullable = true)
	@Index(name = "IDX_Collection_description")
	private String description;
	@Column(name = "item_id", nullable = false)
	@Index(name = "IDX_Collection_item")
	private Long item_id;
	@Index(name = "IDX_Collection_amount")
	private Long amount;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Collection_action")
	private Long action_id;
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Collection_action_off")
	private Long action_off_id;
	@Index(name = "IDX_Collection_collectionkit")
	private Long collectionkit_id;
	/**
	 * The database fills this through an identity column when the row is inserted, so it stays
	 * null on a new object until then.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long collection_id;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Long getItem_id() {
		return item_id;
	}
	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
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
	public Long getCollectionkit_id() {
		return collectionkit_id;
	}
	public void setCollectionkit_id(Long collectionkit_id) {
		this.collectionkit_id = collectionkit_id;
	}
	public Long getCollection_id() {
		return collection_id;
	}
	public void setCollection_id(Long collection_id) {
		this.collection_id = collection_id;
	}
}
