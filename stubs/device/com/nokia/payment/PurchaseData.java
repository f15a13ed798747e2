/*
 * Stand-in for the phone's in-app payment API (a billing service no registry serves): the outcome
 * of a purchase.
 */
package com.nokia.payment;

public class PurchaseData {

	private final String productId;
	private final int status;

	public PurchaseData(String productId, int status) {
		this.productId = productId;
		this.status = status;
	}

	public String getProductId() {
		return productId;
	}

	public int getStatus() {
		return status;
	}
}
