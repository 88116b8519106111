package com.talnoro.use.model.history;

import com.talnoro.use.model.CustomType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row for a CustomType in table USE_HCustomType; customtype_id refers back to the source
 * type.
 */
@Entity
@Table(name = "USE_HCustomType")
public class HCustomType {

	/**
	 * Initialized to the empty string so a row from the no-arg constructor satisfies NOT NULL; the
	 * copy constructor replaces it with the source name.
	 */
	@Column(name = "name", nullable = false)
	@Index(name="IDX_HCustomType_name")
	private String name = "";

	@Column(name = "description")
	@Index(name="IDX_HCustomType_description")
	private String description;

	/**
	 * Uses the same index name as action_id (IDX_HCustomType_action).
	 */
	@Column(name = "type_id", nullable = false)
	@Index(name="IDX_HCustomType_action")
	private Long type_id;

	/**
	 * NOT NULL and not set by either constructor, so setAction_id must be called before
	 * persisting.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name="IDX_HCustomType_action")
	private Long action_id;

	@Column(columnDefinition = "int default 0", nullable = false)
	@Index(name="IDX_HCustomType_pos_x")
	private int pos_x = 0;
	
	@Column(name = "customtype_id", nullable = false)
	@Index(name="IDX_HCustomType_customtype")
	private Long customtype_id;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hcustomtype_id;



	public HCustomType() {
		super();
	}

	/**
	 * Copies name, description, type_id, pos_x and customtype_id; action_id and hcustomtype_id are
	 * left null for the caller and the database.
	 */
	public HCustomType(CustomType customType) {
		this.name = customType.getName();
                this.description = customType.getDescription();
                this.type_id = customType.getType_id();
		this.pos_x = customType.getPos_x();
		this.customtype_id = customType.getCustomtype_id();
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
	 * @return the type_id
	 */
	public Long getType_id() {
		return type_id;
	}

	/**
	 * @param type_id the type_id to set
	 */
	public void setType_id(Long type_id) {
		this.type_id = type_id;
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
	 * @return the customtype_id
	 */
	public Long getCustomtype_id() {
		return customtype_id;
	}

	/**
	 * @param customtype_id the customtype_id to set
	 */
	public void setCustomtype_id(Long customtype_id) {
		this.customtype_id = customtype_id;
	}

	/**
	 * @return the hcustomtype_id
	 */
	public Long getHcustomtype_id() {
		return hcustomtype_id;
	}

	/**
	 * @param hcustomtype_id the hcustomtype_id to set
	 */
	public void setHcustomtype_id(Long hcustomtype_id) {
		this.hcustomtype_id = hcustomtype_id;
	}

}
