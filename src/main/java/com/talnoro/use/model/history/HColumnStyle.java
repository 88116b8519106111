package com.talnoro.use.model.history;

import com.talnoro.use.model.ColumnStyle;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row for a ColumnStyle in table USE_HColumnStyle; each row gets its own generated
 * hcolumnstyle_id, and columnstyle_id points back to the source style.
 */
@Entity
@Table(name="USE_HColumnStyle")
public class HColumnStyle {
	
	@Column(name="name", nullable=false)
	private String name;
	
	@Column(name="description", columnDefinition = "varchar(4096)", nullable = true)
	private String description;
	
	@Column(name="columntype_id", nullable = false)
	@Index(name="IDX_HColumnStyle_columntype")
	private Long columntype_id;
	
	@Index(name="IDX_HColumnStyle_columntype")
	private Long columnview_id = 1L;
	
	@Column(name="units", nullable = true)
        @Index(name="IDX_HColumnStyle_units")
	private String units;
	
	@Column(name="script", nullable=true)
	private String script;
	

	private boolean required = false;
	
        @Column(columnDefinition = "int default 0", nullable = false)
	@Index(name="IDX_HColumnStyle_pos_x")
	private int pos_x = 0;
	
        @Column(columnDefinition = "int default 0", nullable = false)
	@Index(name="IDX_HColumnStyle_pos_y")
	private int pos_y = 0;
	
	/**
	 * NOT NULL in the database. The copy constructor does not set it, so callers must call
	 * setAction_id before persisting.
	 */
	@Column(name="action_id", nullable=false)
	@Index(name="IDX_HColumnStyle_action")
	private Long action_id;

	/**
	 * NOT NULL; links this history row to the ColumnStyle it was copied from.
	 */
	@Column(name="columnstyle_id", nullable=false)
	@Index(name="IDX_HColumnStyle_columnstyle")
	private Long columnstyle_id;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hcolumnstyle_id;

	public HColumnStyle() {
	}

        /**
         * Copies the style's fields, including columnstyle_id, and leaves hcolumnstyle_id null so
         * the database assigns a new key. action_id is not copied and must be set afterwards. The
         * columnview_id default of 1 is overwritten by the source's value, even when that value is
         * null.
         */
        public HColumnStyle(ColumnStyle columnStyle) {
            name = columnStyle.getName();
            description = columnStyle.getDescription();
            columntype_id = columnStyle.getColumntype_id();
            columnview_id = columnStyle.getColumnview_id();
            units = columnStyle.getUnits();
	    script = columnStyle.getScript();
            required = columnStyle.isRequired();
	    pos_x = columnStyle.getPos_x();
	    pos_y = columnStyle.getPos_y();
	    columnstyle_id = columnStyle.getColumnstyle_id();
        }

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the type
	 */
	public Long getColumntype_id() {
		return columntype_id;
	}

	/**
	 * @param columntype_id the type to set
	 */
	public void setColumntype_id(Long columntype_id) {
		this.columntype_id = columntype_id;
	}

	/**
	 * @return the view
	 */
	public Long getColumnview_id() {
		return columnview_id;
	}

	/**
	 * @param view the view to set
	 */
	public void setColumnview_id(Long view) {
		this.columnview_id = view;
	}

	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param units the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * @return the script
	 */
	public String getScript() {
		return script;
	}

	/**
	 * @param script the script to set
	 */
	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return the pos_x
	 */
	public int getPos_x() {
		return pos_x;
	}

	/**
	 * @param pos_x the pos_x to set
	 */
	public void setPos_x(int pos_x) {
		this.pos_x = pos_x;
	}

	/**
	 * @return the pos_y
	 */
	public int getPos_y() {
		return pos_y;
	}

	/**
	 * @param pos_y the pos_y to set
	 */
	public void setPos_y(int pos_y) {
		this.pos_y = pos_y;
	}

	/**
	 * @return the action_id
	 */
	public Long getAction_id() {
		return action_id;
	}

	/**
	 * @param action_id the action_id to set
	 */
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	/**
	 * @return the columnstyle_id
	 */
	public Long getColumnstyle_id() {
		return columnstyle_id;
	}

	/**
	 * @param columnstyle_id the columnstyle_id to set
	 */
	public void setColumnstyle_id(Long columnstyle_id) {
		this.columnstyle_id = columnstyle_id;
	}

	/**
	 * @return the hcolumnstyle_id
	 */
	public Long getHcolumnstyle_id() {
		return hcolumnstyle_id;
	}

	/**
	 * @param hcolumnstyle_id the hcolumnstyle_id to set
	 */
	public void setHcolumnstyle_id(Long hcolumnstyle_id) {
		this.hcolumnstyle_id = hcolumnstyle_id;
	}
}
