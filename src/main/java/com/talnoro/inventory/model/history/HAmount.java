package com.talnoro.inventory.model.history;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row for an item's amount change: how much was taken and what remained, tied to a history
 * action by action_id and to the item by item_id. Only action_id is declared non-null; the other
 * columns may be left unset.
 */
@Entity
@Table(name = "INV_HAmount")
public class HAmount {
  
  // The amount taken
  @Index(name="IDX_HAmount_taken")
  private Long taken;
  
  // The amount left in stock
  @Index(name="IDX_HAmount_stock")
  private Long stock;
  
  // The History Action
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HAmount_action")
  private Long action_id;
  
  // The ID of the item
  @Index(name="IDX_HAmount_item")
  private Long item_id;
  
  /**
   * Assigned by the database on insert (IDENTITY), so it stays null until the row is persisted;
   * callers should not set it for new rows.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hamount_id;

  /**
   * @return the taken
   */
  public Long getTaken() {
    return taken;
  }

  /**
   * @param taken the taken to set
   */
  public void setTaken(Long taken) {
    this.taken = taken;
  }

  /**
   * @return the stock
   */
  public Long getStock() {
    return stock;
  }

  /**
   * @param stock the stock to set
   */
  public void setStock(Long stock) {
    this.stock = stock;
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
   * @return the hamount_id
   */
  public Long getHamount_id() {
    return hamount_id;
  }

  /**
   * @param hamount_id the hamount_id to set
   */
  public void setHamount_id(Long hamount_id) {
    this.hamount_id = hamount_id;
  }
  
}
