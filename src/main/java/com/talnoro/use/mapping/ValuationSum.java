package com.talnoro.use.mapping;

/**
 * Totals of a laboratory or a category in an inventory report.
 */
public class ValuationSum {
	private String name;
	/**
	 * Amount and price are already formatted strings with no default, so they stay null until set.
	 */
	private String amount;
	private String price;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
