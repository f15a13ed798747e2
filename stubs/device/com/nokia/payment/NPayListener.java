/*
 * Stand-in for the phone's in-app payment API (a billing service no registry serves): the
 * callbacks the payment manager makes.
 */
package com.nokia.payment;

public interface NPayListener {

	void productDataReceived(ProductData[] productData);

	void purchaseCompleted(PurchaseData purchaseData);
}
