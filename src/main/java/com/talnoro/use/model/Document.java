/*
 * Persists a document record: a name, a comment, the file bytes with their content type, and plain
 * id columns that link it to a parent, a folder, a type, a status and a version number. setComment
 * is the only accessor that does more than assign; every other one stores or returns its field as
 * is. type, status and version are plain Long codes rather than entity references, so nothing here
 * checks that they match rows elsewhere.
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
@Table(name = "USE_Document")
public class Document {

	@Index(name = "IDX_Document_name")
	private String name;

	@Column(name = "comment", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_Document_comment")
	private String comment;


	/**
	 * The bytes and contentType carry no annotations and are mapped by JPA defaults; setContent
	 * and getContent hand over the same array without copying it.
	 */
	private byte[] content;

	private String contentType;
	
	@Column(name = "action_id", nullable=false)
	@Index(name = "IDX_Document_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Document_action_off")
	private Long action_off_id;

	@Column(name = "type", nullable=false)
	@Index(name = "IDX_Document_type")
	private Long type;

	@Column(name = "parent_id", nullable=false)
	@Index(name = "IDX_Document_parent")
	private Long parent_id;

	@Column(name = "documentFolder_id", nullable=false)
	@Index(name = "IDX_Document_folder")
	private Long documentFolder_id;

	@Column(name = "status", nullable=false)
	@Index(name = "IDX_Document_status")
	private Long status;
	
	@Column(name = "version", nullable=false)
	@Index(name = "IDX_Document_version")
	private Long version;

	/**
	 * Identity key, null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long document_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * The column is declared varchar(4096); the field holds whatever Util.setStringLength returns
	 * for BASIC_VARCHAR_LONG_LENGTH, not the argument itself.
	 */
	public void setComment(String comment) {
		this.comment = Util.setStringLength(comment, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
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

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}
	
	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Long getDocumentFolder_id() {
		return documentFolder_id;
	}

	public void setDocumentFolder_id(Long documentFolder_id) {
		this.documentFolder_id = documentFolder_id;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long Status) {
		this.status = Status;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long Version) {
		this.version = Version;
	}
	
	public Long getDocument_id() {
		return document_id;
	}

	public void setDocument_id(Long document_id) {
		this.document_id = document_id;
	}
	

}
