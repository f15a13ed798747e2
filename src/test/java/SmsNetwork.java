/*
 * Replaces the "sms" connection handler with dynamic proxies. open returns a MessageConnection
 * proxy holding the address, and its newMessage returns a TextMessage proxy backed by the same
 * handler, so setPayloadText and send share one address and text. Each send appends the address
 * and text to the static sent list, which nothing clears; every other method returns null.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** Test code playing the phone's SMS network: what goes out through "sms://" is recorded as sent. */
final class SmsNetwork implements InvocationHandler {
	static final List<String> sent = new ArrayList<>();
	private String address;
	private String text;

	static void install() {
		ImplFactory.registerGCF("sms", proxy(ConnectorDelegate.class, new SmsNetwork()));
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SmsNetwork.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "open":
			// A fresh handler per connection keeps each connection's address and text apart.
			SmsNetwork connection = new SmsNetwork();
			connection.address = (String) args[0];
			return proxy(MessageConnection.class, connection);
		case "newMessage":
			// The message proxy shares this handler, so the text set on it is what this
			// connection's send records.
			return proxy(TextMessage.class, this);
		case "setPayloadText":
			text = (String) args[0];
			return null;
		case "send":
			sent.add(address + " " + text);
			return null;
		default:
			return null;
		}
	}
}
