/*
 * JPA entity of the USE_ColumnType table with a required name, an active flag and a generated id;
 * it has getters only, so its rows are read from the database and not changed through this class.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Type of the values of an extra column; only active ones are offered.
 */
@Entity
@Table(name = "USE_ColumnType")
public class ColumnType 
{
	@Column(name = "name", nullable = false)
    private String name;

    private boolean active;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long columntype_id;

	public String getName() 
	{
		return name;
	}

	public boolean isActive() 
	{
		return active;
	}

	public Long getColumntype_id() 
	{
		return columntype_id;
	}
}
