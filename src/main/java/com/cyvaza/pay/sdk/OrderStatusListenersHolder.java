/*
 * Keeps listeners and passes each order update to all of them, in the order they were added.
 */
package com.cyvaza.pay.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderStatusListenersHolder {
	private final List<OrderStatusListener> listeners = new CopyOnWriteArrayList<OrderStatusListener>();

	public void addListener(OrderStatusListener l) {
		listeners.add(l);
	}

	public boolean removeListener(OrderStatusListener l) {
		return listeners.remove(l);
	}

	public void fireOrderStatusUpdate(Order order) {
		// The copy-on-write list means a listener added or removed during delivery does not change
		// this pass.
		for (OrderStatusListener l : listeners) {
			l.onOrderStatusUpdate(order);
		}
	}
}
