package com.talnoro.inventory.model.history;

import com.talnoro.inventory.model.CollectionKit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History snapshot of a CollectionKit's name and description, tied to the recording history action
 * through action_id.
 */
@Entity
@Table(name = "INV_HCollectionKit")
public class HCollectionKit {
  
  // A name for the collectionkit
  @Index(name="IDX_HCollectionKit_name")
  private String name;

  // A description of the collectionkit
  @Column(name = "description", columnDefinition = "varchar(4096)", nullable=true)
  @Index(name="IDX_HCollectionKit_description")
  private String description;
  
  // The History Action
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HCollectionKit_action")
  private Long action_id;
  
  // ID of the Collection Kit
  @Index(name="IDX_HCollectionKit_collectionkit")
  private Long collectionkit_id;
  
  // The ID
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hcollectionkit_id;
  
  /**
   * No-argument constructor for the persistence provider; every field starts null, including the
   * required action_id.
   */
  public HCollectionKit() {
  }

  /**
   * Copies name, description and the kit id. action_id is not filled in and is required by the
   * column, so a save without setting it fails. The description is not truncated.
   */
  public HCollectionKit(CollectionKit collectionKit) {
    this.name = collectionKit.getName();
    this.description = collectionKit.getDescription();
    this.collectionkit_id = collectionKit.getCollectionkit_id();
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
   * @return the collectionkit_id
   */
  public Long getCollectionkit_id() {
    return collectionkit_id;
  }

  /**
   * @param collectionkit_id the collectionkit_id to set
   */
  public void setCollectionkit_id(Long collectionkit_id) {
    this.collectionkit_id = collectionkit_id;
  }

  /**
   * @return the hcollectionkit_id
   */
  public Long getHcollectionkit_id() {
    return hcollectionkit_id;
  }

  /**
   * @param hcollectionkit_id the hcollectionkit_id to set
   */
  public void setHcollectionkit_id(Long hcollectionkit_id) {
    this.hcollectionkit_id = hcollectionkit_id;
  }

}
