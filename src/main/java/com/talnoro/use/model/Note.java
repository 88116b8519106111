/*
 * Persists a note with a name, a long comment and id columns for its type, its parent and a
 * parent_type code. name and comment start as empty strings, so their non-null columns hold
 * something even if the setters are never called. setComment is the only accessor that changes its
 * input: it stores what Util.setStringLength returns for the long varchar limit. Every other
 * accessor assigns or returns as is.
 */
package com.talnoro.use.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_Note")
public class Note {

	@Column(name = "name", nullable=false)
	@Index(name = "IDX_Note_name")
	private String name = "";

	/**
	 * Declared varchar(4096) and non-null; the empty-string initialiser lets a new note meet that
	 * constraint.
	 */
	@Column(name = "comment", columnDefinition = "varchar(4096)", nullable=false)
	@Index(name = "IDX_Note_comment")
	private String comment = "";	

	@Column(name = "action_id", nullable=false)
	@Index(name = "IDX_Note_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Note_action_off")
	private Long action_off_id;

	@Column(name = "type", nullable=false)
	@Index(name = "IDX_Note_type")
	private Long type;

	@Column(name = "parent_id", nullable=false)
	@Index(name = "IDX_Note_parent")
	private Long parent_id;

	/**
	 * Required Long code; NoteType carries a column of the same name.
	 */
	@Column(name = "parent_type", nullable=false)
	@Index(name = "IDX_Note_parent_type")
	private Long parent_type;

	/**
	 * Identity key, null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long note_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = Util.setStringLength(comment, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long actionId) {
		this.action_id = actionId;
	}

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long actionOffId) {
		this.action_off_id = actionOffId;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parentId) {
		this.parent_id = parentId;
	}

	public Long getParent_type() {
		return parent_type;
	}

	public void setParent_type(Long parentType) {
		this.parent_type = parentType;
	}

	public Long getNote_id() {
		return note_id;
	}

	public void setNote_id(Long noteId) {
		this.note_id = noteId;
	}
	
	

}
