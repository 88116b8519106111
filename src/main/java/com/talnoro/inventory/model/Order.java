/*
 * Maps one row of INV_Order as a JPA entity recording an order against an item: its ponumber,
 * price, amount, order and completion dates, and a description. The dates are kept as plain
 * Strings, so their format is whatever the caller passes. item_id is a bare Long rather than a
 * mapped association.
 */
package com.talnoro.inventory.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "INV_Order")
public class Order {
	
	@Index(name = "IDX_Order_ponumber")
	private String ponumber;
	/**
	 * numeric(10,2) holds up to 8 digits before the decimal point and 2 after, for example
	 * 12345678.99, while the Java side carries the value as a Float.
	 */
	@Column(name = "price", columnDefinition = "numeric(10,2)")
	@Index(name = "IDX_Order_price")
	private Float price;
	@Index(name = "IDX_Order_amount")
	private Long amount;
	/**
	 * This is stored verbatim with no parsing, unlike Item's expiration, so nothing here checks
	 * the date format.
	 */
	@Index(name = "IDX_Order_orderdate")
	private String orderdate;
	@Index(name = "IDX_Order_orderdate")
	private String completed;

	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_Order_description")
	private String description;
	@Index(name = "IDX_Order_item")
	private Long item_id;
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Order_action")
	private Long action_id;
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Order_action_off")
	private Long action_off_id;
	/**
	 * Generated by the database through an identity column on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long order_id;

	public String getPonumber() {
		return ponumber;
	}
	public void setPonumber(String ponumber) {
		this.ponumber = ponumber;
	}
	public Float getPrice() {
		return price;
	}
	public void setPrice(Float price) {
		this.price = price;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public String getCompleted() {
		return completed;
	}
	public void setCompleted(String completed) {
		this.completed = completed;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		// Description passes through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH
		// before being kept, as in Laboratory and in Item's location setter.
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public Long getItem_id() {
		return item_id;
	}
	public void setItem_id(Long item_id) {
		this.item_id = item_id;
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
	public Long getOrder_id() {
		return order_id;
	}
	public void setOrder_id(Long order_id) {
		this.order_id = order_id;
	}
}
