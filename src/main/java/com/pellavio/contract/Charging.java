/*
 * Opens a purchase page for one of three items and grants the bought goods when the pay SDK
 * reports a paid order. The item index travels as the order's customerID, so a finished order maps
 * back to CHARGING_ACT, CHARGING_GOLD or CHARGING_SET.
 */
package com.pellavio.contract;

import android.content.Intent;
import android.util.Log;

import com.cyvaza.pay.sdk.Order;
import com.cyvaza.pay.sdk.OrderStatusListener;
import com.cyvaza.pay.sdk.WebActivity;

public class Charging implements OrderStatusListener
{
	
	public static final byte CHARGING_ACT = 0;
	public static final byte CHARGING_GOLD = 1;
	public static final byte CHARGING_SET = 2;
	
	static final String COMPANY = "0001";
	static final String PROJECT = "0005";
	static final String[] ITEM = {"0001", "0002", "0003"};
	/**
	 * Prices are scaled by 100 and share their index with ITEM.
	 */
	static final double[] PRICE = {0.04*100.0, 0.02*100.0, 0.02*100.0};
	
	public static void goCharging( byte index )
	{
		Intent i = new Intent(GameActivity.instance, WebActivity.class);
		i.putExtra("COMPANY_ID", COMPANY);
		i.putExtra("PRODUCT_ID", PROJECT);
		i.putExtra("ITEM_ID", ITEM[index]);
		// For example, goCharging(CHARGING_GOLD) sends item "0002" with customer ID "1", which
		// onOrderStatusUpdate later parses back to 1.
		i.putExtra("CUSTOMER_ID", "" + index);
		i.putExtra("PRICE", PRICE[index]);
		GameActivity.instance.startActivity(i);
	}
	
	public void onOrderStatusUpdate(Order order)
	{
		Log.d("order", "msg " + order.msg);
		Log.d("order", "isDone " + order.isDone);
		Log.d("order", "isPayoff " + order.isPayoff);
		Log.d("order", "orderID " + order.orderID);
		Log.d("order", "companyID " + order.companyID);
		Log.d("order", "projectID " + order.projectID);
		Log.d("order", "itemID " + order.itemID);
		Log.d("order", "customerID " + order.customerID);
		Log.d("order", "dealPrice " + order.dealPrice);
		
		Log.d("order", "createTime " + order.createTime);
		Log.d("order", "validatePeriod " + order.validatePeriod);
		
		// Only done and paid orders grant goods. customerID must parse as a byte, and an unknown
		// value grants nothing but still saves.
		if(order.isDone && order.isPayoff)
	        {
	        	switch(Byte.valueOf(order.customerID))
	        	{
	        	case CHARGING_ACT:
	        		GameCanvas.sendSuccess[0] = true;
	        		// Sets all four special item counts to 2 rather than adding to them.
	        		GameCanvas.hero.setSpecialItemQuantity(new int[]{2,2,2,2});
	        		break;
	        		
	        	case CHARGING_GOLD:
	        		GameCanvas.gold += 5000;
	        		break;
	        		
	        	case CHARGING_SET:
	        		int[] tempQuantity = GameCanvas.hero.getSpecialItemQuantity();
	    		tempQuantity[0] += 2;
	    		tempQuantity[1] += 2;
	    		tempQuantity[2] += 2;
	    		tempQuantity[3] += 2;
	    		GameCanvas.hero.setSpecialItemQuantity(tempQuantity);
	        		GameCanvas.gold += 1000;
	        		break;
	        		
	        	default :
	    			break;
	    		}
	        	// Saves the granted goods after any paid order.
	        	GameCanvas.saveRMS();
	         }
	}

}
