/*
 * Callback fired with each order that a status check has just finished.
 */
package com.cyvaza.pay.sdk;

public interface OrderStatusListener {
	
	public void onOrderStatusUpdate(Order o);
	
}
