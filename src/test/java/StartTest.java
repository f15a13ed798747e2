import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsSplashThenMainFormWithFirstWordsOfA() throws Exception {
		Phone.start();
		assertEquals(Phone.label(5), Phone.form().getTitle());
		assertSame(Phone.field("DictionaryCanvas", "inputField"), Phone.form().get(0));
		StringBuilder labels = new StringBuilder();
		for (Object c : Phone.commands(Phone.form()))
			labels.append(((Command) c).getLabel()).append('|');
		assertEquals("Thoát|Tra từ|Giới thiệu|Mua|", labels.toString());
		assertEquals(31, Phone.form().size());
		assertTrue(Phone.words().startsWith("a|a few|a lot|abandon|ability|"));
	}
}
