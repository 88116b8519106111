/*
 * JPA entity for the USE_ActionType table: a required name plus two optional, indexed ids,
 * table_structure_id and table_parent_id, under an identity-generated key.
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
@Table(name = "USE_ActionType")
public class ActionType 
{
	/**
	 * Declared nullable=false, unlike the two id columns below.
	 */
	@Column(name = "name", nullable = false)
    private String name;
	
    /**
     * Both table ids are nullable Long columns rather than relationships, so an action type may
     * carry neither, one or both.
     */
    @Column(name = "table_structure_id", nullable = true)
    @Index(name = "IDX_ActionType_table_structure")
	private Long table_structure_id;

    @Column(name = "table_parent_id", nullable = true)
    @Index(name = "IDX_ActionType_table_parent")
    private Long table_parent_id;

    /**
     * Identity generation: the database assigns actiontype_id on insert, so it stays null until
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long actiontype_id;

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public Long getActiontype_id() 
	{
		return actiontype_id;
	}

	public void setActiontype_id(Long actiontype_id) 
	{
		this.actiontype_id = actiontype_id;
	}

	public Long getTable_structure_id() 
	{
		return table_structure_id;
	}

	public void setTable_structure_id(Long table_structure_id) 
	{
		this.table_structure_id = table_structure_id;
	}

	public Long getTable_parent_id() 
	{
		return table_parent_id;
	}

	public void setTable_parent_id(Long table_parent_id) 
	{
		this.table_parent_id = table_parent_id;
	}
}
