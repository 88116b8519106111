/*
 * JPA entity of the USE_ColumnView table, built like ColumnType: a required name, an active flag
 * and a generated id, all readable and none settable here.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * How an extra column is shown; only active ones are offered.
 */
@Entity
@Table(name = "USE_ColumnView")
public class ColumnView 
{
	@Column(name = "name", nullable = false)
    private String name;

    private boolean active;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long columnview_id;

	public String getName() 
	{
		return name;
	}

	public boolean isActive() 
	{
		return active;
	}

	public Long getColumnview_id() 
	{
		return columnview_id;
	}
}
