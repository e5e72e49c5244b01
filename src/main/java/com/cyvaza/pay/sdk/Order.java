/*
 * Plain record of one payment order, saved through Java serialization and updated in place by
 * status checks.
 */
package com.cyvaza.pay.sdk;

import java.io.Serializable;

public class Order implements Cloneable, Serializable {
	public String companyID;
	public String projectID;
	public String itemID;
	public double dealPrice;
	public String orderID;
	public long createTime;
	public long validatePeriod;
	public boolean isDone; // done flag, true if done, what ever fail or success
	public boolean isPayoff; // if payoff
	public String customerID;
	public String msg;

	/**
	 * Two orders are equal when their orderIDs match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object oo) {
		Order o = (Order) oo;
		return orderID.equals(o.orderID);
	}

	/**
	 * Makes a shallow field-by-field copy through Object.clone; the result is null only if clone
	 * throws.
	 */
	public Order makeCopy() {
		Order order = null;
		try {
			order = (Order) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return order;
	}

	/**
	 * Overwrites all eleven fields from o while keeping this object's identity.
	 */
	public void copyValueFrom(Order o) {
		companyID = o.companyID;
		projectID = o.projectID;
		itemID = o.itemID;
		dealPrice = o.dealPrice;
		orderID = o.orderID;
		createTime = o.createTime;
		validatePeriod = o.validatePeriod;
		isDone = o.isDone;
		isPayoff = o.isPayoff;
		customerID = o.customerID;
		msg = o.msg;
	}
}
