/*
 * Handles purchases two ways: through the NPay library, which is set up only when the device
 * reports both an IMEI and an MNC, and through an outgoing SMS, which purchase sends when
 * isVietnam holds. The constructor reads the platform, IMEI and MNC properties into static fields,
 * falling back to "unknown", and strips spaces from each. It then sets up the NPay manager,
 * requests product data and starts a thread that loads saved purchase records. productDataReceived
 * fills the prices that getPrice reads, and purchaseCompleted reports finished purchases to
 * DictionaryCanvas and the midlet observer.
 */
import com.nokia.payment.NPayException;
import com.nokia.payment.NPayListener;
import com.nokia.payment.NPayManager;
import com.nokia.payment.ProductData;
import com.nokia.payment.PurchaseData;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PaymentManager implements NPayListener {

	private RecordCache store = null;
	private NPayManager payManager;
	private String[] prices = null;

	private TuDienAV midlet;

	/**
	 * These are static, so each new instance overwrites them, and the static helpers below read
	 * whatever the last constructor stored.
	 */
	private static String platform, imei, mnc;

	private PurchaseObserver observer = null;

	public PaymentManager(final TuDienAV midlet) {

		this.midlet = midlet;
		this.observer = midlet;

		try {
			PaymentManager.platform = System
					.getProperty("microedition.platform");
			if (PaymentManager.platform == null) {
				PaymentManager.platform = "unknown";
			}
		} catch (Exception e) {
			PaymentManager.platform = "unknown";
		}

		try {
			PaymentManager.imei = System.getProperty("com.nokia.mid.imei");
			if (PaymentManager.imei == null) {
				PaymentManager.imei = "unknown";
			}
		} catch (Exception e) {
			PaymentManager.imei = "unknown";
		}

		try {
			PaymentManager.mnc = System.getProperty("com.nokia.mid.mnc");
			if (PaymentManager.mnc == null) {
				PaymentManager.mnc = "unknown";
			}
		} catch (Exception e) {
			PaymentManager.mnc = "unknown";
		}

		// Prepares the platform string for the SMS payload: spaces are removed, slashes become
		// semicolons, and the runtime-version key is dropped.
		PaymentManager.platform = ResourceLoader.replaceAll(
				PaymentManager.platform, " ", "");
		PaymentManager.platform = ResourceLoader.replaceAll(
				PaymentManager.platform, "/", ";");
		PaymentManager.platform = ResourceLoader.replaceAll(
				PaymentManager.platform, "java_runtime_version=", "");

		PaymentManager.imei = ResourceLoader.replaceAll(PaymentManager.imei,
				" ", "");
		PaymentManager.mnc = ResourceLoader.replaceAll(PaymentManager.mnc, " ",
				"");

		// If either the IMEI or the MNC is unknown, NPay setup is skipped and prices stays null,
		// so getPrice can only return the default price.
		try {
			if (PaymentManager.imei.equals("unknown")) {
				return;
			}
			if (PaymentManager.mnc.equals("unknown")) {
				return;
			}

			this.prices = new String[1];

			try {
				payManager = new NPayManager(midlet);
				payManager.setNPayListener(this);
				// If NPay is unavailable, its setup is launched and construction ends without
				// requesting products or loading records.
				if (!payManager.isNPayAvailable()) {
					try {
						payManager.launchNPaySetup();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					payManager.getProductData(DictionaryCanvas.productIds);
					store = new RecordCache("IAP_EV");
					// Loads the record store named IAP_EV on a separate thread; the callback does
					// nothing once loading ends.
					new RecordLoaderThread(store, new PlaceholderTask(this))
							.start();
				} catch (NPayException e) {
					e.printStackTrace();
					return;
				}
			} catch (Exception e) {
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Picks one of three payload formats by the MNC prefix and sends it as a text SMS. The port is
	 * replaced by 189 for the 45204 and 45201 prefixes. The price goes in full for 45204 and in
	 * thousands for 45201, so "15.000 VND" is sent as 15. Any exception makes the result false.
	 */
	private static boolean sendSms(String port, final String code,
			final String price) {

		boolean flag = true;
		try {
			String payload;
			if (isNetwork45204()) {
				port = "189";

				payload = "MW " + formatPrice(price, false) + " " + "VMG"
						+ " " + "ACTIVE" + " " + "002" + "/" + "ovistore"
						+ "/" + PaymentManager.platform + "/" + "PR028" + "/"
						+ code + "/" + PaymentManager.imei + "/"
						+ PaymentManager.mnc;

			} else if (isNetwork45201()) {
				port = "189";

				payload = "MW VMG ACTIVE" + formatPrice(price, true) + " "
						+ "002" + "/" + "ovistore" + "/"
						+ PaymentManager.platform + "/" + "PR028" + "/" + code
						+ "/" + PaymentManager.imei + "/" + PaymentManager.mnc;
			} else {
				payload = "GA7 002 ovistore " + PaymentManager.platform + " "
						+ "PR028" + " " + code + " " + PaymentManager.imei
						+ " " + PaymentManager.mnc;
			}

			final String receiver = "sms://" + port;

			final MessageConnection connection = (MessageConnection) Connector
					.open(receiver);

			final TextMessage message = (TextMessage) connection
					.newMessage("text");

			message.setPayloadText(payload);

			connection.send(message);

			connection.close();

		} catch (final SecurityException securityexception) {
			flag = false;

		} catch (final Exception exception) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Only the first productIds entry is compared. On a successful send, the product is marked
	 * purchased on DictionaryCanvas and a 10-second alert is shown before returning to the form.
	 * When isVietnam is false, it only shows a 10-second information alert and returns false.
	 */
	public final boolean purchase(final String prodId) {
		final boolean flag = isVietnam();

		if (flag) {
			int index = -1;

			int i = 0;
			for (final int j = 1; i < j; i++) {
				if (prodId.equals(DictionaryCanvas.productIds[i])) {
					index = i;
					break;
				}
			}
			final int k = index;
			if (PaymentManager.sendSms(DictionaryCanvas.shortCodes[k],
					DictionaryCanvas.operatorCodes[k],
					DictionaryCanvas.defaultPrices[k])) {
				DictionaryCanvas.getInstance().onPurchaseResult(prodId);

				final Alert alert = new Alert(DictionaryCanvas.labels[4]);
				alert.setString(DictionaryCanvas.labels[1] + "support@"
						+ midlet.getAppProperty("MIDlet-Vendor"));
				alert.setTimeout(10000);
				TuDienAV.display.setCurrent(alert,
						DictionaryCanvas.form);
				return true;
			}
			return false;
		}
		Alert alert = new Alert("Information");
		alert.setString("Thanks for playing. To buy the game/coins, you need to have NokiaInAppPayment library in your phone. Please download at https://p.d.ovi.com/p/d/ovistore_static/niap/NokiaInAppPaymentEnabler.jad");
		alert.setTimeout(10000);
		TuDienAV.display.setCurrent(alert, DictionaryCanvas.form);
		return false;
	}

	/**
	 * Each valid product gets its localized price with thousands grouping, then its currency,
	 * stored at the product's own index. Invalid entries leave their slot unchanged.
	 */
	public final void productDataReceived(final ProductData productdata[]) {
		if (productdata == null) {
			return;
		}

		int i = 0;

		final int j = productdata.length;
		for (i = 0; i < j; i++) {

			if (!productdata[i].isValid()) {
				continue;
			}

			prices[i] = ResourceLoader.formatThousands(productdata[i]
					.getLocalizedPrice())
					+ " " + productdata[i].getCurrency();
		}
	}

	public final void purchaseCompleted(final PurchaseData purchasedata) {
		try {
			// Only status values 0 and 2 count as a finished purchase; any other status is
			// ignored.
			if (purchasedata.getStatus() == 0
					|| purchasedata.getStatus() == 2) {
				DictionaryCanvas.getInstance().onPurchaseResult(
						purchasedata.getProductId());
				observer.onPurchase();
			}
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns the first cached price whatever id is. When none was received and isVietnam holds,
	 * it returns the first default price; otherwise it returns null.
	 */
	public final String getPrice(final int id) {

		String price = null;

		if (0 >= 0 && 0 < 1) {
			price = prices == null ? null : prices[0];
		}
		if (price == null && isVietnam()) {
			price = DictionaryCanvas.defaultPrices[0];
		}
		return price;
	}

	/**
	 * Strips the currency text, spaces, dots and commas before parsing, so "15.000 VND" becomes
	 * 15000. With flag set, the value is divided by 1000 and raised to at least 1, so 500 becomes
	 * 1. A non-numeric remainder throws, and sendSms turns that into false.
	 */
	private static String formatPrice(String price, final boolean flag) {

		price = ResourceLoader.replaceAll(price, "VND", "");

		price = ResourceLoader.replaceAll(price, " ", "");

		price = ResourceLoader.replaceAll(price, ".", "");

		price = ResourceLoader.replaceAll(price, ",", "");

		int i = Integer.parseInt(price);
		if (flag) {
			i /= 1000;
			if (i <= 0) {
				i = 1;
			}
		}
		price = i + "";
		return price;
	}

	/**
	 * True when the MNC starts with 452, or when both the IMEI and the MNC are unknown. An MNC
	 * shorter than three characters throws and yields false.
	 */
	private static boolean isVietnam() {
		try {
			return PaymentManager.mnc.substring(0, 3).equals("452")
					|| (PaymentManager.imei.equals("unknown") && PaymentManager.mnc
							.equals("unknown"));
		} catch (final Exception exception) {
			return false;
		}
	}

	/**
	 * Compares the first five MNC characters; a shorter value throws inside substring and yields
	 * false.
	 */
	private static boolean isNetwork45201() {
		try {
			if (PaymentManager.mnc.equals("unknown")) {
				return false;
			}
			return PaymentManager.mnc.substring(0, 5).equals("45201");
		} catch (final Exception exception) {
		}
		return false;
	}

	private static boolean isNetwork45204() {
		try {
			if (PaymentManager.mnc.equals("unknown")) {
				return false;
			}
			return PaymentManager.mnc.substring(0, 5).equals("45204");
		} catch (final Exception exception) {
		}
		return false;
	}
}
