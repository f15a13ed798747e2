/*
 * Checks the dictionary data against its sources by calling into the running MIDlet. Each letter's
 * word list and word ranges must reproduce src/main/dict/dictionary.txt, and the LZMA decoder's
 * streamed output must equal what loadLzmaResource returns. shortenResult and WrappedTextItem must
 * produce the expected text and line heights. Phone.start runs once for the class, and the tests
 * read the static DictionaryCanvas fields that the called methods leave behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the dictionary jobs rest on: the LZMA resources, the index and word ranges, the layout. */
public class DictionaryDataTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void everyLetterDecodesBackToTheDictionaryText() throws Exception {
		Map<String, Map<String, String>> letters = new TreeMap<>();
		for (String line : Files.readAllLines(Paths.get("src/main/dict/dictionary.txt"), StandardCharsets.UTF_8)) {
			String[] entry = line.split("\t");
			// Each line is headword, tab, definition; grouping by first character into sorted maps
			// lets words[i] and range i be compared in the loaded letter's order.
			letters.computeIfAbsent(entry[0].substring(0, 1), k -> new TreeMap<>()).put(entry[0], entry[1]);
		}
		assertEquals(26, letters.size());
		for (Map.Entry<String, Map<String, String>> letter : letters.entrySet()) {
			Phone.call("DictionaryCanvas", "loadLetter", letter.getKey());
			String[] words = (String[]) Phone.field("DictionaryCanvas", "words");
			int i = 0;
			for (Map.Entry<String, String> entry : letter.getValue().entrySet()) {
				assertEquals(entry.getKey(), words[i]);
				// readWordRange returns the definition followed by one space, hence the appended "
				// ".
				assertEquals(entry.getValue() + " ", Phone.call("DictionaryCanvas", "readWordRange", letter.getKey(), i++));
			}
			assertEquals(i, Phone.field("DictionaryCanvas", "wordCount"));
		}
	}

	@Test
	public void theDecoderWritesWhatItDecodesToTheGivenStream() throws Exception {
		byte[] file = Files.readAllBytes(Paths.get("src/main/resources/a.word"));
		// The resource opens with 5 property bytes and then the uncompressed size as a
		// little-endian 64-bit value at offsets 5 to 12; the compressed data starts at offset 13.
		long size = ByteBuffer.wrap(file, 5, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
		Object decoder = Phone.newInstance("app.codec.lzma.LzmaDecoder");
		Phone.call(decoder, "setProperties", (Object) Arrays.copyOf(file, 5));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Phone.call(decoder, "decode", new ByteArrayInputStream(file, 13, file.length - 13), out, size);
		// The whole resource as the app decodes it is the reference that the streamed output must
		// match byte for byte.
		ByteArrayInputStream whole = (ByteArrayInputStream) Phone.call("DictionaryCanvas", "loadLzmaResource", "/a.word");
		byte[] expected = new byte[whole.available()];
		whole.read(expected);
		assertArrayEquals(expected, out.toByteArray());
	}

	@Test
	public void shortenResultDropsBlankLinesAndPastOneHundredFiftyTheLastExamples() throws Exception {
		// Spaces around a line are trimmed and empty lines dropped, while a run of spaces inside a
		// line stays: "  a \n\n b  c\n" gives "a\nb  c\n".
		assertEquals("a\nb  c\n", Phone.call("DictionaryCanvas", "shortenResult", "  a \n\n b  c\n"));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++)
			text.append("- line ").append(i).append('\n');
		for (int i = 0; i < 30; i++)
			text.append("= ex  ").append(i).append("\n+ tr ").append(i).append('\n');
		// 100 plain lines plus 30 example and translation pairs make 160 lines; keeping 150 drops
		// the last five pairs, so pair 24 ends the text at indexes 148 and 149 (100 + 24 * 2), its
		// example line losing the doubled space.
		String[] lines = ((String) Phone.call("DictionaryCanvas", "shortenResult", text.toString())).split("\n");
		assertEquals(150, lines.length);
		assertEquals("= ex 24", lines[148]);
		assertEquals("+ tr 24", lines[149]);
	}

	@Test
	public void wrappedTextBreaksAtSpacesAndKeepsALongWordWhole() throws Exception {
		Image image = Image.createImage(240, 400);
		// The small plain system font; contentHeight is compared against whole multiples of its
		// line height.
		int height = Font.getFont(0, 0, 8).getHeight();
		Phone.call(Phone.newInstance("WrappedTextItem", "w\nx\ny"), "paint", image.getGraphics(), 240, 400);
		// After paint, contentHeight is the line count times the font height: three lines for
		// "w\nx\ny".
		assertEquals(3 * height, Phone.field("DictionaryCanvas", "contentHeight"));
		StringBuilder longWord = new StringBuilder("h\n");
		while (Font.getFont(0, 0, 8).stringWidth(longWord.toString()) < 500)
			longWord.append('m');
		Phone.call(Phone.newInstance("WrappedTextItem", longWord.toString()), "paint", image.getGraphics(), 240, 400);
		// A word wider than the 240-pixel width is kept whole on one line, so "h" plus the long
		// word make two lines.
		assertEquals(2 * height, Phone.field("DictionaryCanvas", "contentHeight"));
		String words = "h\n" + longWord.substring(2).replaceAll("mmmm", "mm m");
		Phone.call(Phone.newInstance("WrappedTextItem", words), "paint", image.getGraphics(), 240, 400);
		int lines = (Integer) Phone.field("DictionaryCanvas", "contentHeight") / height - 1;
		// Replacing each "mmmm" with "mm m" adds spaces the text can break at; without the "h"
		// line it then needs three or four lines.
		assertEquals(true, lines >= 3 && lines <= 4);
	}
}
