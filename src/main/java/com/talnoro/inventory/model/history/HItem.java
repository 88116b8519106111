package com.talnoro.inventory.model.history;

import com.talnoro.inventory.model.Item;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History snapshot of an Item's fields at the time of a history action. Only action_id is declared
 * non-null; every other column may be null.
 */
@Entity
@Table(name = "INV_HItem")
public class HItem {
  /**
   * Declared as varchar(4096); nothing in this class limits the length before saving.
   */
  @Column(name = "description", columnDefinition = "varchar(4096)")
  @Index(name="IDX_HItem_description")
  private String description;

  @Index(name="IDX_HItem_catalog")
  private String catalog;

  @Index(name="IDX_HItem_vendor")
  private Long vendor_id;

  @Index(name="IDX_HItem_amount")
  private Long amount;

  @Index(name="IDX_HItem_units")
  private String units;

  /**
   * Stored alongside amount so the snapshot keeps the threshold that applied at that moment.
   */
  @Index(name="IDX_HItem_threshold")
  private Long threshold;

  /**
   * Kept as free text rather than a date type, so no format is enforced here.
   */
  @Index(name="IDX_HItem_expiration")
  private String expiration;

  // This is the ASCII form of the barcode (eg, like in a product scanner) for
  // when the digital barcode is present.
  @Index(name="IDX_HItem_barcode")
  private String barcode;

  // This is a string of location identifiers used to identify a sub-location
  // within the lab. For example: Freezer:Shelf:Box:Compartment(eg, [A,B,C,D...])
  @Index(name="IDX_HItem_location")
  private String location;
  
  // This is the ID of an associated Location
  @Index(name="IDX_HItem_locationid")
  private Long location_id;
  
  // The History Action
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HItem_action")
  private Long action_id;
  
  // ID of the Item
  @Index(name="IDX_HItem_item")
  private Long item_id;
  
  // The ID
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hitem_id;

  /**
   * Needed by the persistence provider; fields start null, so action_id must be set before saving.
   */
  public HItem() {
  }
  
  /**
   * Copies every tracked Item field, including both the free-text location string and the
   * location_id reference, but never action_id or hitem_id: the caller sets action_id, and the
   * database assigns hitem_id on insert. The description is stored as given, without the
   * 4090-character cap used in HCategory, HLaboratory and HLocation.
   */
  public HItem(Item item) {
    description = item.getDescription();
    catalog = item.getCatalog();
    vendor_id = item.getVendor_id();
    amount = item.getAmount();
    units = item.getUnits();
    threshold = item.getThreshold();
    expiration = item.getExpiration();
    barcode = item.getBarcode();
    location = item.getLocation();
    location_id = item.getLocation_id();
    item_id = item.getItem_id();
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
   * @return the catalog
   */
  public String getCatalog() {
    return catalog;
  }

  /**
   * @param catalog
   *          the catalog to set
   */
  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  /**
   * @return the vendor_id
   */
  public Long getVendor_id() {
    return vendor_id;
  }

  /**
   * @param vendor_id
   *          the vendor_id to set
   */
  public void setVendor_id(Long vendor_id) {
    this.vendor_id = vendor_id;
  }

  /**
   * @return the amount
   */
  public Long getAmount() {
    return amount;
  }

  /**
   * @param amount
   *          the amount to set
   */
  public void setAmount(Long amount) {
    this.amount = amount;
  }

  /**
   * @return the units
   */
  public String getUnits() {
    return units;
  }

  /**
   * @param units
   *          the units to set
   */
  public void setUnits(String units) {
    this.units = units;
  }

  /**
   * @return the threshold
   */
  public Long getThreshold() {
    return threshold;
  }

  /**
   * @param threshold
   *          the threshold to set
   */
  public void setThreshold(Long threshold) {
    this.threshold = threshold;
  }

  /**
   * @return the expiration
   */
  public String getExpiration() {
    return expiration;
  }

  /**
   * @param expiration
   *          the expiration to set
   */
  public void setExpiration(String expiration) {
    this.expiration = expiration;
  }

  /**
   * @return the barcode
   */
  public String getBarcode() {
    return barcode;
  }

  /**
   * @param barcode
   *          the barcode to set
   */
  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  /**
   * @return the location
   */
  public String getLocation() {
    return location;
  }

  /**
   * @param location
   *          the location to set
   */
  public void setLocation(String location) {
    this.location = location;
  }

  /**
   * @return the location_id
   */
  public Long getLocation_id() {
    return location_id;
  }

  /**
   * @param location_id the location_id to set
   */
  public void setLocation_id(Long location_id) {
    this.location_id = location_id;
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
   * @return the hitem_id
   */
  public Long getHitem_id() {
    return hitem_id;
  }

  /**
   * @param hitem_id the hitem_id to set
   */
  public void setHitem_id(Long hitem_id) {
    this.hitem_id = hitem_id;
  }

}
