package com.cyvaza.pay.sdk;

import com.cyvaza.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Every order the SDK has made, kept in storeFile. The checker's timer and the activity both use it. */
public class OrderAccess {
	File storeFile;
	private final List<Order> orders = new ArrayList<Order>();

	/** Reads the stored orders: none while nothing is stored yet. */
	@SuppressWarnings("unchecked")
	public synchronized void loadOrders() {
		orders.clear();
		if (!storeFile.exists()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile))) {
			orders.addAll((List<Order>) in.readObject());
		} catch (IOException | ClassNotFoundException e) {
			LogFactory.getLog(OrderAccess.class).error("cannot read " + storeFile, e);
		}
	}

	/** Copies of the stored orders. */
	public synchronized List<Order> getOrders() {
		List<Order> copies = new ArrayList<Order>();
		for (Order o : orders) {
			copies.add(o.makeCopy());
		}
		return copies;
	}

	/** Updates the stored orders with the same id, stores copies of new ones, then writes the file. */
	public synchronized void addOrUpdateOrder(List<Order> lst) {
		for (Order o : lst) {
			int i = orders.indexOf(o);
			if (i >= 0) {
				orders.get(i).copyValueFrom(o);
			} else {
				orders.add(o.makeCopy());
			}
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile))) {
			out.writeObject(new ArrayList<Order>(orders));
		} catch (IOException e) {
			LogFactory.getLog(OrderAccess.class).error("cannot write " + storeFile, e);
		}
	}
}
