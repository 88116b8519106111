package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History snapshot of a Category, linked to the recording history action through action_id, which
 * must be set before saving because the column is non-null.
 */
@Entity
@Table(name = "INV_HCategory")
public class HCategory {

  // The name of the category
  @Index(name="IDX_HCategory_name")
  private String name;

  // The description of the category
  @Column(name = "description", columnDefinition = "varchar(4096)")
  @Index(name="IDX_HCategory_description")
  private String description;
  
  // The History Action
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HCategory_action")
  private Long action_id;
  
  // ID of the Category
  @Index(name="IDX_HCategory_category")
  private Long category_id;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hcategory_id;

  public HCategory() {
    
  }
  
  /**
   * Copies name, description and id from the category but not action_id, which the caller must set
   * afterwards. The description is copied directly, so it bypasses the length cap applied in
   * setDescription.
   */
  public HCategory(Category category) {
    name = category.getName();
    description = category.getDescription();
    category_id = category.getCategory_id();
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
    // Cuts the text to 4090 characters so it fits the varchar(4096) column, leaving a margin of
    // six.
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
   * @return the category_id
   */
  public Long getCategory_id() {
    return category_id;
  }

  /**
   * @param category_id the category_id to set
   */
  public void setCategory_id(Long category_id) {
    this.category_id = category_id;
  }

  /**
   * @return the hcategory_id
   */
  public Long getHcategory_id() {
    return hcategory_id;
  }

  /**
   * @param hcategory_id the hcategory_id to set
   */
  public void setHcategory_id(Long hcategory_id) {
    this.hcategory_id = hcategory_id;
  }
}
