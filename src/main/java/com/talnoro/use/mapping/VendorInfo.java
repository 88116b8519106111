/*
 * Collects one vendor's name, phone and fax with an item count and a price total.
 */
package com.talnoro.use.mapping;

import java.math.BigDecimal;

/**
 * A vendor's lines of a purchase requisition: contact and running totals.
 */
public class VendorInfo {
	private String name;
	private String phone;
	private String fax;
	/**
	 * Both totals start at zero so callers can add to them at once; BigDecimal is immutable, so
	 * each new sum must be stored back through setTotal_price.
	 */
	private Long amount = 0L;
	private BigDecimal total_price = BigDecimal.ZERO;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public BigDecimal getTotal_price() {
		return total_price;
	}
	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}
}
