package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Laboratory;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History snapshot of a Laboratory's name and description, linked to a history action through the
 * non-null action_id.
 */
@Entity
@Table(name = "INV_HLaboratory")
public class HLaboratory {

  // The name of the laboratory
  @Index(name="IDX_HLaboratory_name")
  private String name;

  // The description of the laboratory
  @Column(name = "description", columnDefinition = "varchar(4096)")
  @Index(name="IDX_HLaboratory_description")
  private String description;
  
  // The History Action
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HLaboratory_action")
  private Long action_id;
  
  // ID of the Laboratory
  @Index(name="IDX_HLaboratory_laboratory")
  private Long laboratory_id;

  /**
   * Assigned by the database on insert; null until persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hlaboratory_id;

  public HLaboratory() {
    
  }
  
  /**
   * Copies name, description and laboratory id but leaves action_id null. The description is
   * assigned directly, so the 4090-character limit in setDescription does not apply on this path.
   */
  public HLaboratory(Laboratory laboratory) {
    name = laboratory.getName();
    description = laboratory.getDescription();
    laboratory_id = laboratory.getLaboratory_id();
  }
  
  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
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
   * @param description
   *          the description to set
   */
  public void setDescription(String description) {
    // Limits the text to 4090 characters so it fits the varchar(4096) column.
    this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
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
   * @return the laboratory_id
   */
  public Long getLaboratory_id() {
    return laboratory_id;
  }

  /**
   * @param laboratory_id the laboratory_id to set
   */
  public void setLaboratory_id(Long laboratory_id) {
    this.laboratory_id = laboratory_id;
  }

  /**
   * @return the hlaboratory_id
   */
  public Long getHlaboratory_id() {
    return hlaboratory_id;
  }

  /**
   * @param hlaboratory_id the hlaboratory_id to set
   */
  public void setHlaboratory_id(Long hlaboratory_id) {
    this.hlaboratory_id = hlaboratory_id;
  }
}
