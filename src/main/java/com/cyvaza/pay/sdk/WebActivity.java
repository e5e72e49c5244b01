/*
 * Order of steps on create: read the charge details from the starting intent into a new Order,
 * give it a fresh id and creation time, store it, start the SDK's work, then load a pay URL built
 * from the same fields.
 */
package com.cyvaza.pay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvaza.util.UUIDGenerator;

import java.util.Collections;

/**
 * The pay screen. It makes an order from the extras Charging puts, stores it for the order checker,
 * starts the checker and shows the order's pay page from the pay server.
 */
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);

		Intent intent = getIntent();
		Order order = new Order();
		order.companyID = intent.getStringExtra("COMPANY_ID");
		// The PRODUCT_ID extra fills projectID, and the URL below sends it as product.
		order.projectID = intent.getStringExtra("PRODUCT_ID");
		order.itemID = intent.getStringExtra("ITEM_ID");
		order.customerID = intent.getStringExtra("CUSTOMER_ID");
		// A missing PRICE extra gives 0.
		order.dealPrice = intent.getDoubleExtra("PRICE", 0);
		order.orderID = new UUIDGenerator().generateVer3UUID().toString();
		order.createTime = System.currentTimeMillis();

		CyvazaPaySDKRoot root = CyvazaPaySDKRoot.getInstance();
		// Passed as a one-item list; a stored order with the same id would be updated instead of
		// added.
		root.orderAccess.addOrUpdateOrder(Collections.singletonList(order));
		root.startWork();

		final View progress = findViewById(R.id.service_progressbar);
		WebView web = findViewById(R.id.webview);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner stays up until the first page has finished loading.
				progress.setVisibility(View.GONE);
			}
		});
		// serverUrl must end with a slash, since the path is appended directly. The fields go in
		// unencoded: a price of 4.0 is sent as price=4.0.
		web.loadUrl(OrderStatusChecker.serverUrl + "index.php?action=pay&id=" + order.orderID
				+ "&company=" + order.companyID + "&product=" + order.projectID + "&item=" + order.itemID
				+ "&price=" + order.dealPrice);
	}
}
