package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Mapped to table USE_Task; the primary key task_id is assigned by the database on insert
 * (IDENTITY), so it stays null until the entity is persisted.
 */
@Entity
@Table(name = "USE_Task")
public class Task {

	@Index(name="IDX_Task_name")
	private String name;

	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name="IDX_Task_description")
	private String description;
	
	/**
	 * Required on insert: the column is NOT NULL, so persisting a Task with a null action_id fails
	 * at the database.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name="IDX_Task_action")
	private Long action_id;
	
	/**
	 * Optional counterpart to action_id; the column allows null.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name="IDX_Task_action_off")
	private Long action_off_id;
	
	/**
	 * Both the Java initializer and the column default are 0, so rows inserted outside this class
	 * also start at 0.
	 */
	@Column(columnDefinition = "int default 0", nullable = false)
	@Index(name="IDX_Task_pos_x")
	private int pos_x = 0;

	/**
	 * Nullable, so a Task need not reference a custom type.
	 */
	@Column(name = "customtype_id", nullable = true)
	@Index(name="IDX_Task_customtype")
	private Long customtype_id;



	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long task_id;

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
	 * @return the action_off_id
	 */
	public Long getAction_off_id() {
		return action_off_id;
	}

	/**
	 * @param action_off_id the action_off_id to set
	 */
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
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
	 * @return the task_id
	 */
	public Long getTask_id() {
		return task_id;
	}

	/**
	 * @param task_id the task_id to set
	 */
	public void setTask_id(Long task_id) {
		this.task_id = task_id;
	}

}
