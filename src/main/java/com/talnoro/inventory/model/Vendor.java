/*
 * JPA entity for a vendor in the INV_Vendor table, keyed by a generated id and tied to a division
 * and to the action ids that record its creation and retirement. Objects made through the
 * two-argument constructor carry the transient persist flag, which objects built through the
 * no-argument constructor keep false. populate copies edited contact fields from another instance
 * onto this one, and HVendor reads these getters to make a snapshot.
 */
package com.talnoro.inventory.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * Vendor of a division. A vendor made from an upload is new (persist) until it is saved.
 */
@Entity
@Table(name = "INV_Vendor")
public class Vendor {

	@Index(name = "IDX_Vendor_name")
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
	@Index(name = "IDX_Vendor_division")
	private Long division_id;
	/**
	 * Non-null column: setAction_id must be called before the vendor is saved.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Vendor_action")
	private Long action_id;
	@Column(name = "action_off_id")
	@Index(name = "IDX_Vendor_action_off")
	private Long action_off_id;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long vendor_id;
	/**
	 * Not stored, so only the two-argument constructor sets it true.
	 */
	@Transient
	private boolean persist;

	public Vendor() {
	}

	public Vendor(String name, Long division_id) {
		this.name = name;
		this.division_id = division_id;
		persist = true;
	}

	/**
	 * Copies the editable fields of the form's vendor onto this one.
	 */
	public void populate(Vendor v) {
		// Only the ten descriptive fields are copied; division_id, both action ids, vendor_id and
		// persist stay as they were, so this vendor keeps its identity and its action links. A
		// null v throws NullPointerException here.
		name = v.name;
		site = v.site;
		address1 = v.address1;
		address2 = v.address2;
		address3 = v.address3;
		zipcode = v.zipcode;
		contact = v.contact;
		mail = v.mail;
		phone = v.phone;
		fax = v.fax;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String address3) {
		this.address3 = address3;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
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
	public Long getVendor_id() {
		return vendor_id;
	}
	public boolean isPersist() {
		return persist;
	}
}
