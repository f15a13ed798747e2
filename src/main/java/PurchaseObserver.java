/**
 * Told by PaymentManager once a completed purchase has marked the app paid.
 */
public interface PurchaseObserver {

	void onPurchase();
}
