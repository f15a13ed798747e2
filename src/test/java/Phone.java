import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet from its JAD the way the host does (headless) and works its screens. The
 * MIDlet's classes live in the emulator's MIDlet class loader, so they are reached by reflection.
 */
final class Phone {
	static ClassLoader loader;

	/** Starts the MIDlet and waits for the main form with the word list. */
	static void start(String... options) throws Exception {
		String[] args = Arrays.copyOf(options, options.length + 2);
		args[options.length] = "--quiet";
		args[options.length + 1] = "target/TuDienAV.jad";
		Headless.main(args);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		waitFor(() -> current() == form() && form().size() > 1);
	}

	static Object field(String cls, String name) throws Exception {
		Field f = loader.loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void setField(String cls, String name, Object value) throws Exception {
		Field f = loader.loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls a method by name on an object, or a static one where target is a class name. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof String ? loader.loadClass((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
		throw new NoSuchMethodException(name);
	}

	static Object newInstance(String cls, Object... args) throws Exception {
		for (java.lang.reflect.Constructor<?> k : loader.loadClass(cls).getDeclaredConstructors())
			if (k.getParameterCount() == args.length) {
				k.setAccessible(true);
				return k.newInstance(args);
			}
		throw new NoSuchMethodException(cls);
	}

	static Form form() throws Exception {
		return (Form) field("DictionaryCanvas", "form");
	}

	static String label(int i) throws Exception {
		return ((String[]) field("DictionaryCanvas", "labels"))[i];
	}

	/** The screen shown, once the display changes already asked for have been made. */
	static Displayable current() throws InterruptedException {
		answers();
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Whether the display's event thread still runs what it is handed. */
	static boolean answers() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
		return done.await(5, TimeUnit.SECONDS);
	}

	/** Presses a key on the shown screen, as the emulator's window does. */
	static void key(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	static Vector<?> commands(Displayable d) throws Exception {
		return (Vector<?>) call(d, "getCommands");
	}

	/** The labels of the main form's commands, in the order the phone shows them. */
	static String commandLabels() throws Exception {
		StringBuilder labels = new StringBuilder();
		for (Object c : commands(form()))
			labels.append(((Command) c).getLabel()).append('|');
		return labels.toString();
	}

	/** Chooses the command with this label on the current screen, as the phone's soft keys do. */
	static void command(String label) throws Exception {
		Displayable d = current();
		for (Object c : commands(d))
			if (((Command) c).getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
				return;
			}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Types into the search field: the text changes and the form tells its listener. */
	static void type(String text) throws Exception {
		TextField field = (TextField) field("DictionaryCanvas", "inputField");
		field.setString(text);
		field.notifyStateChanged();
	}

	/** The words listed under the search field. */
	static String words() throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < form().size(); i++)
			s.append(field(form().get(i), "label")).append('|');
		return s.toString();
	}

	static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; showing " + current());
			Thread.sleep(50);
		}
	}
}
