package com.talnoro.inventory.model.history;

import com.talnoro.inventory.model.Vendor;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History snapshot of a Vendor, linked to the recording history action through action_id, which
 * must be set before saving because the column is non-null.
 */
@Entity
@Table(name = "INV_HVendor")
public class HVendor {

  @Index(name="IDX_HVendor_name")
  private String name;
  private String site;
  private String address1;
  private String address2;
  private String address3;
  private String zipcode;
  private String contact;
  private String mail;
  private String phone;
  private String fax;

  /**
   * The column is non-null, so an HVendor saved before setAction_id fails.
   */
  @Column(name = "action_id", nullable=false)
  @Index(name="IDX_HVendor_action")
  private Long action_id;

  @Index(name="IDX_HVendor_vendor")
  private Long vendor_id;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long hvendor_id;

  public HVendor() {
  }

  /**
   * Copies the vendor's fields and id but not action_id, which the caller must set afterwards.
   */
  public HVendor(Vendor vendor) {
    name = vendor.getName();
    site = vendor.getSite();
    address1 = vendor.getAddress1();
    address2 = vendor.getAddress2();
    address3 = vendor.getAddress3();
    zipcode = vendor.getZipcode();
    contact = vendor.getContact();
    mail = vendor.getMail();
    phone = vendor.getPhone();
    fax = vendor.getFax();
    // The snapshot points back to its vendor through this id. The id is generated on insert, so it
    // is null for a vendor that has not been saved yet.
    vendor_id = vendor.getVendor_id();
  }

  public Long getAction_id() {
    return action_id;
  }

  public void setAction_id(Long action_id) {
    this.action_id = action_id;
  }
}
