/*
 * Stand-in for the phone's UI extension API (a device API no registry serves). The emulator's
 * screens have no such traits, so a trait set here is accepted and changes nothing.
 */
package com.nokia.mid.ui;

public final class LCDUIUtil {

	private LCDUIUtil() {
	}

	public static void setObjectTrait(Object object, String key, Object value) {
	}
}
