/**
 * Loader callback; its constructor keeps no reference to the payment manager.
 */
final class PlaceholderTask implements Runnable {

	PlaceholderTask(final PaymentManager paymentManager) {
	}

	// Nothing to do once the purchase records are loaded.
	public final void run() {
	}
}
