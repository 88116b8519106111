/*
 * Maps one row of INV_Item as a JPA entity holding an item's catalog value, amount, units,
 * threshold, expiration, barcode and location, plus ids for category, vendor and location. Because
 * @Id sits on a field, persistence reads and writes the fields directly, so the getters and
 * setters shape only the Java view and not the stored columns. Fields marked @Transient (vendor,
 * billing, suggestedprice, regulation and columns) are never saved or loaded. Whoever builds or
 * reads an Item must fill them itself.
 */
package com.talnoro.inventory.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.use.model.ColumnValue;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "INV_Item")
public class Item {

	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_Item_description")
	private String description;
	@Index(name = "IDX_Item_catalog")
	private String catalog;
	@Index(name = "IDX_Item_category")
	private Long category_id;
	@Index(name = "IDX_Item_vendor")
	private Long vendor_id;
	@Transient
	private String vendor;
	@Index(name = "IDX_Item_amount")
	private Long amount;
	@Index(name = "IDX_Item_units")
	private String units;
	@Index(name = "IDX_Item_threshold")
	private Long threshold;
	/**
	 * This is stored as a date-valued column, and callers see it as text through getExpiration or
	 * as a Date through expiration().
	 */
	@Index(name = "IDX_Item_expiration")
	private Date expiration;
	@Index(name = "IDX_Item_barcode")
	private String barcode;
	@Column(name = "location", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_Item_location")
	private String location;
	@Index(name = "IDX_Item_locationid")
	private Long location_id;
	@Transient
	private Long billing;
	@Transient
	private Long suggestedprice;
	@Transient
	private Long regulation;
	@Index(name = "IDX_Item_udate")
	private Long udate;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Item_action")
	private Long action_id;
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Item_action_off")
	private Long action_off_id;
	/**
	 * The list is transient and not copied, so the getter and setter hand over the same List
	 * object.
	 */
	@Transient
	private List<ColumnValue> columns;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long item_id;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public Long getCategory_id() {
		return category_id;
	}
	public void setCategory_id(Long category_id) {
		this.category_id = category_id;
	}
	public Long getVendor_id() {
		return vendor_id;
	}
	public void setVendor_id(Long vendor_id) {
		this.vendor_id = vendor_id;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public Long getThreshold() {
		return threshold;
	}
	public void setThreshold(Long threshold) {
		this.threshold = threshold;
	}
	/**
	 * Returns the raw Date, unlike getExpiration, which formats it, so use this one for date
	 * comparison or arithmetic.
	 */
	public Date expiration() {
		return expiration;
	}
	/**
	 * 
	 * @return expiration as text
	 */
	public String getExpiration() {
		// A missing date yields null instead of being passed to the formatter.
		if (expiration == null)
			return null;
		else
			return Util.setSimpleDateFormat(expiration);
	}
	/**
	 * 
	 * @param expiration as text
	 * @throws Exception
	 */
	public void setExpiration(String expiration) throws Exception {
		// Parses the text through Util.setSimpleDateFormat, and any failure surfaces as the
		// declared Exception before the assignment, leaving the old value in place.
		this.expiration = Util.setSimpleDateFormat(expiration);
	}
	/**
	 * This no-argument overload is the way to clear the expiration, since the String setter always
	 * parses its argument.
	 */
	public void setExpiration() {
		this.expiration = null;

	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public Long getLocation_id() {
		return location_id;
	}
	public void setLocation_id(Long location_id) {
		this.location_id = location_id;
	}
	public Long getBilling() {
		return billing;
	}
	public void setBilling(Long billing) {
		this.billing = billing;
	}
	public Long getSuggestedprice() {
		return suggestedprice;
	}
	public void setSuggestedprice(Long suggestedprice) {
		this.suggestedprice = suggestedprice;
	}
	public Long getRegulation() {
		return regulation;
	}
	public void setRegulation(Long regulation) {
		this.regulation = regulation;
	}
	public Long getUdate() {
		return udate;
	}
	public void setUdate(Long udate) {
		this.udate = udate;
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
	public Long getItem_id() {
		return item_id;
	}
	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}
	public List<ColumnValue> getColumns() {
		return columns;
	}
	public void setColumns(List<ColumnValue> columns) {
		this.columns = columns;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		// Passes the text through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH
		// before storing it in the varchar(4096) column.
		this.location = Util.setStringLength(location, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
}
