/*
 * Maps one row of INV_LabUserLevel as a JPA entity that pairs a laboratory_id and a user_id with a
 * level_id, each of them required. All three are plain Long columns, not mapped associations, so a
 * row records only ids, and loading it does not load the laboratory, user or level it names.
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
@Table(name = "INV_LabUserLevel")
public class LabUserLevel {
	
	/**
	 * nullable = false makes schema generation declare this column NOT NULL, so a save with it
	 * left null is rejected, and the same holds for user_id, level_id and action_id.
	 */
	@Column(name = "laboratory_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_laboratory")
	private Long laboratory_id;
	@Column(name = "user_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_user")
	private Long user_id;
	@Column(name = "level_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_level")
	private Long level_id;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_action")
	private Long action_id;
	/**
	 * action_off_id alone among these columns may stay null.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_LabUserLevel_action_off")
	private Long action_off_id;
	/**
	 * Filled in by the database identity column when the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long labuserlevel_id;

	public Long getLaboratory_id() {
		return laboratory_id;
	}
	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	public Long getLevel_id() {
		return level_id;
	}
	public void setLevel_id(Long level_id) {
		this.level_id = level_id;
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
	public Long getLabuserlevel_id() {
		return labuserlevel_id;
	}
	public void setLabuserlevel_id(Long labuserlevel_id) {
		this.labuserlevel_id = labuserlevel_id;
	}
}
