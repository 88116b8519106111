package com.talnoro.use.model.history;

import com.talnoro.use.model.Task;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row for a Task in table USE_HTask; task_id refers back to the source Task.
 */
@Entity
@Table(name = "USE_HTask")
public class HTask {

	@Index(name="IDX_HTask_name")
	private String name;
	
	
	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name="IDX_HTask_description")
	private String description;
	
	
	/**
	 * NOT NULL and not set by the copy constructor; callers must set it before persisting.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name="IDX_HTask_action")
	private Long action_id;

	/**
	 * Defaults to 1 only for the no-arg constructor; the copy constructor replaces it with the
	 * source's id, which is null if the Task was never persisted.
	 */
	@Column(name = "task_id", nullable = true)
	@Index(name="IDX_HTask_task")
	private Long task_id = 1L;
	
	@Column(columnDefinition = "int default 0", nullable = false)
	@Index(name="IDX_HTask_pos_x")
	private int pos_x = 0;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long htask_id;

        public HTask() {
            super();
        }

	/**
	 * Copies name, description, task_id and pos_x. action_off_id and customtype_id from Task are
	 * not carried over.
	 */
	public HTask(Task task) {
		this.name = task.getName();
		this.description = task.getDescription();
		this.task_id = task.getTask_id();
		this.pos_x = task.getPos_x();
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
	 * @return the htask_id
	 */
	public Long getHtask_id() {
		return htask_id;
	}

	/**
	 * @param htask_id the htask_id to set
	 */
	public void setHtask_id(Long htask_id) {
		this.htask_id = htask_id;
	}

}
