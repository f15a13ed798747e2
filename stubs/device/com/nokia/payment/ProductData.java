/*
 * Stand-in for the phone's in-app payment API (a billing service no registry serves): what the
 * service tells of one product.
 */
package com.nokia.payment;

public class ProductData {

	private final boolean valid;
	private final String localizedPrice;
	private final String currency;

	public ProductData(boolean valid, String localizedPrice, String currency) {
		this.valid = valid;
		this.localizedPrice = localizedPrice;
		this.currency = currency;
	}

	public boolean isValid() {
		return valid;
	}

	public String getLocalizedPrice() {
		return localizedPrice;
	}

	public String getCurrency() {
		return currency;
	}
}
