/*
 * Stand-in for the phone's in-app payment API (a billing service no registry serves). It sells
 * nothing and never completes a purchase: every product it is asked about is reported invalid.
 * The payment library counts as installed when the system property
 * com.nokia.payment.installed is "true"; otherwise its setup is launched through the host's
 * platformRequest.
 */
package com.nokia.payment;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class NPayManager {

	private final MIDlet midlet;
	private NPayListener listener;

	public NPayManager(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void setNPayListener(NPayListener listener) {
		this.listener = listener;
	}

	public boolean isNPayAvailable() {
		return "true".equals(System.getProperty("com.nokia.payment.installed"));
	}

	public void launchNPaySetup() throws ConnectionNotFoundException {
		if (isNPayAvailable()) {
			throw new IllegalStateException("payment library already installed");
		}
		midlet.platformRequest("npay:setup");
	}

	public void getProductData(String[] productIds) throws NPayException {
		if (listener == null) {
			throw new NPayException("no listener");
		}
		ProductData[] data = new ProductData[productIds.length];
		for (int i = 0; i < productIds.length; i++) {
			data[i] = new ProductData(false, null, null);
		}
		listener.productDataReceived(data);
	}
}
