/*
 * JPA entity for the USE_ColumnStyle table: a named entry tied to a structure_id, with a required
 * type id, a view id, optional script, units and description, a required flag and an x/y position.
 * It carries the same required action_id and optional action_off_id pair as ActionLog and
 * ColumnStyleDefaults, and ColumnStyleDefaults has a field named after its key, columnstyle_id.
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
@Table(name = "USE_ColumnStyle")
public class ColumnStyle 
{
    @Column(name = "name", nullable = false)
    private String name;

    /**
     * The 4096-character limit comes only from the DDL when the schema is generated from this
     * mapping; nothing in Java checks the length.
     */
    @Column(name = "description", columnDefinition = "varchar(4096)", nullable = true)
    private String description;

    @Column(name = "columntype_id", nullable = false)
    @Index(name = "IDX_ColumnStyle_columntype")
    private Long columntype_id;
    
    @Index(name = "IDX_ColumnStyle_columnview")
    private Long columnview_id = 1L;

    @Column(name = "script", nullable = true)
    private String script;
    
    @Column(name = "units", nullable = true)
    @Index(name = "IDX_ColumnStyle_units")
    private String units;

    private boolean required = false;
    
    /**
     * The 0 default appears both in the DDL and in the initializer, so rows inserted without this
     * value and newly created objects both start at position 0; pos_y follows the same rule.
     */
    @Column(columnDefinition = "int default 0", nullable = false)
    @Index(name = "IDX_ColumnStyle_pos_x")
    private int pos_x = 0;
    
    @Column(columnDefinition = "int default 0", nullable = false)
    @Index(name = "IDX_ColumnStyle_pos_y")
    private int pos_y = 0;
    
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_ColumnStyle_action")
    private Long action_id;
    
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_ColumnStyle_action_off")
    private Long action_off_id;
    
    @Column(name = "structure_id", nullable = false)
    @Index(name = "IDX_ColumnStyle_structure")
    private Long structure_id;
    
    /**
     * The database assigns columnstyle_id on insert, so it is null on an object that has not been
     * persisted yet.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long columnstyle_id;

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public Long getColumntype_id() 
	{
		return columntype_id;
	}

	public void setColumntype_id(Long columntype_id) 
	{
		this.columntype_id = columntype_id;
	}

	public Long getColumnview_id() 
	{
		return columnview_id;
	}

	public void setColumnview_id(Long columnview_id) 
	{
		this.columnview_id = columnview_id;
	}

	public String getScript() 
	{
		return script;
	}

	public void setScript(String script) 
	{
		this.script = script;
	}

	public String getUnits() 
	{
		return units;
	}

	public void setUnits(String units) 
	{
		this.units = units;
	}

	public boolean isRequired() 
	{
		return required;
	}

	public void setRequired(boolean required) 
	{
		this.required = required;
	}

	public int getPos_x() 
	{
		return pos_x;
	}

	public void setPos_x(int pos_x) 
	{
		this.pos_x = pos_x;
	}

	public int getPos_y() 
	{
		return pos_y;
	}

	public void setPos_y(int pos_y) 
	{
		this.pos_y = pos_y;
	}

	public Long getAction_id() 
	{
		return action_id;
	}

	public void setAction_id(Long action_id) 
	{
		this.action_id = action_id;
	}

	public Long getAction_off_id() 
	{
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id) 
	{
		this.action_off_id = action_off_id;
	}

	public Long getStructure_id() 
	{
		return structure_id;
	}

	public void setStructure_id(Long structure_id) 
	{
		this.structure_id = structure_id;
	}

	public Long getColumnstyle_id() 
	{
		return columnstyle_id;
	}

	public void setColumnstyle_id(Long columnstyle_id) 
	{
		this.columnstyle_id = columnstyle_id;
	}
}
