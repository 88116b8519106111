package com.talnoro.use.model.history;

import com.talnoro.use.model.NoteType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row for a NoteType in table USE_HNoteType; notetype_id refers back to the source.
 */
@Entity
@Table(name = "USE_HNoteType")
public class HNoteType {

	@Column(name = "name", nullable = false)
	@Index(name="IDX_HNoteType_name")
	private String name;
	
	/**
	 * NOT NULL and not set by the copy constructor, so callers must set it before persisting.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name="IDX_HNoteType_action")
	private Long action_id;
	
	@Column(name = "notetype_id", nullable = false)
	@Index(name="IDX_HNoteType_notetype")
	private Long notetype_id;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hnotetype_id;
	
	

	public HNoteType() {
	}

        /**
         * Copies only the name and notetype_id; hnotetype_id is generated on insert.
         */
        public HNoteType(NoteType noteType) {
            this.name = noteType.getName();
            this.notetype_id = noteType.getNotetype_id();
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
	 * @return the action_id
	 */
	public Long getAction_id() {
		return action_id;
	}

	/**
	 * @param actionId the action_id to set
	 */
	public void setAction_id(Long actionId) {
		this.action_id = actionId;
	}

	/**
	 * @return the notetype_id
	 */
	public Long getNotetype_id() {
		return notetype_id;
	}

	/**
	 * @param notetype_id the notetype_id to set
	 */
	public void setNotetype_id(Long notetype_id) {
		this.notetype_id = notetype_id;
	}

	/**
	 * @return the hnotetype_id
	 */
	public Long getHnotetype_id() {
		return hnotetype_id;
	}

	/**
	 * @param hnotetype_id the hnotetype_id to set
	 */
	public void setHnotetype_id(Long hnotetype_id) {
		this.hnotetype_id = hnotetype_id;
	}

}
