/*
 * Holds summary figures such as totals, averages, item minimum and maximum, and day counts, mostly
 * through plain setters. Only two setters do work: setAverage_price derives the average from the
 * totals, and setDays replaces zero with one.
 */
package com.talnoro.jqGrid;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Statistics {
	private BigDecimal total_price;
	private Long total_amount;
	private BigDecimal average_price;
	private String value;
	private String billing;
	private BigDecimal average_items;
	private Long minimum_items;
	private Long maximum_items;
	private BigDecimal days;
	private BigDecimal items_day;

	public BigDecimal getTotal_price() {
		return total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	public Long getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(Long total_amount) {
		this.total_amount = total_amount;
	}

	public BigDecimal getAverage_price() {
		return average_price;
	}

	/**
	 * Takes no argument and divides total_price by total_amount to two decimals, rounding half up,
	 * so it must run after both totals are set: 10.00 over 3 gives 3.33, and 5 over 2 gives 2.50.
	 * If either total is null the average is left as it was, and a zero total_amount throws
	 * ArithmeticException.
	 */
	public void setAverage_price() {
		if (total_price != null && total_amount != null) {
			this.average_price = total_price.divide(BigDecimal.valueOf(total_amount), 2,
					RoundingMode.HALF_UP);
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBilling() {
		return billing;
	}

	public void setBilling(String billing) {
		this.billing = billing;
	}

	public BigDecimal getAverage_items() {
		return average_items;
	}

	public void setAverage_items(BigDecimal average_items) {
		this.average_items = average_items;
	}

	public Long getMinimum_items() {
		return minimum_items;
	}

	public void setMinimum_items(Long minimum_items) {
		this.minimum_items = minimum_items;
	}

	public Long getMaximum_items() {
		return maximum_items;
	}

	public void setMaximum_items(Long maximum_items) {
		this.maximum_items = maximum_items;
	}

	public BigDecimal getDays() {
		return days;
	}

	/**
	 * compareTo ignores scale, so 0.00 also becomes 1; a null argument throws
	 * NullPointerException.
	 */
	public void setDays(BigDecimal days) {
		// a zero day count is stored as one
		if(BigDecimal.ZERO.compareTo(days) == 0){
			days = new BigDecimal(1);
		}
		this.days = days;
	}

	public BigDecimal getItems_day() {
		return items_day;
	}

	public void setItems_day(BigDecimal items_day) {
		this.items_day = items_day;
	}

}
