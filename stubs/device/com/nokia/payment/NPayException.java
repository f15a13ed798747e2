/*
 * Stand-in for the phone's in-app payment API (a billing service no registry serves): a failed
 * request.
 */
package com.nokia.payment;

public class NPayException extends Exception {

	public NPayException(String message) {
		super(message);
	}
}
