/*
 * Carries one item's report line: a Long item id and otherwise strings, amount and price included,
 * so any arithmetic on them happens outside this class.
 */
package com.talnoro.use.mapping;

/**
 * One item line of an inventory report.
 */
public class Valuation {
	private Long item_id;
	private String name;
	private String units;
	private String catalog;
	private String vendor;
	private String barcode;
	/**
	 * Starts as the text 0, so a line whose amount is never set reports zero rather than null.
	 */
	private String amount = "0";
	/**
	 * No default, unlike amount: an unset price reads null.
	 */
	private String price;

	public Long getItem_id() {
		return item_id;
	}
	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
