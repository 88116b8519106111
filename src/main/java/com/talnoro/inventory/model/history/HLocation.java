package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History of an item's location text, tied to a history action through action_id and to the item
 * through item_id. It has no copy constructor, so callers fill it through the setters.
 */
@Entity
@Table(name = "INV_HLocation")
public class HLocation {

  // The location
  @Column(name = "location", columnDefinition = "varchar(4096)")
  @Index(name="IDX_HLocation_location")
  private String location;

  // The History Action
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HLocation_action")
  private Long action_id;
  
  // ID of the Item
  @Index(name="IDX_HLocation_item")
  private Long item_id;
  
  /**
   * Database-generated identity; remains null until the row is inserted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hlocation_id;

  /**
   * @return the location
   */
  public String getLocation() {
    return location;
  }

  /**
   * @param location the location to set
   */
  public void setLocation(String location) {
    // Truncates to 4090 characters so the value fits the varchar(4096) column.
    this.location = Util.setStringLength(location, Constants.BASIC_VARCHAR_LONG_LENGTH);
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
   * @return the item_id
   */
  public Long getItem_id() {
    return item_id;
  }

  /**
   * @param item_id the item_id to set
   */
  public void setItem_id(Long item_id) {
    this.item_id = item_id;
  }

  /**
   * @return the hlocation_id
   */
  public Long getHlocation_id() {
    return hlocation_id;
  }

  /**
   * @param hlocation_id the hlocation_id to set
   */
  public void setHlocation_id(Long hlocation_id) {
    this.hlocation_id = hlocation_id;
  }
  
}
