/*
 * Reads numbered binary entries from a bundle resource named "/<name>.bin" and also offers small
 * string helpers. loadFile parses the header into the shared static offset table and record count,
 * and can optionally load every body. readEntry then returns one entry, either from memory or by
 * reopening the file and seeking to it, so a load must come before it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class ResourceLoader 
{

	private static Random ran = new Random();
	private static String[] sFormat = new String[] {"", "K", "M", "B"};

	/**
	 * Loads "/<version>.bin" without keeping bodies in memory, so each later readEntry reopens the
	 * resource.
	 */
	public static boolean loadBundle(int version, boolean showError)
	{
		String s = (new StringBuffer()).append("").append(version).toString();
		return loadFile(s, false);
	}

	private static boolean loadFile(String name, boolean inMemory)
	{
		String path = (new StringBuffer()).append("/").append(name).append(".bin").toString();
		// The old pool is dropped first; bundlePath then keeps the path so readEntry can reopen
		// the file.
		release();
		bundlePath = path;
		try
		{
			InputStream inputstream = "".getClass().getResourceAsStream(path);
			Runtime.getRuntime().gc();
			// The header is a little-endian 16-bit record count followed by that many
			// little-endian 32-bit offsets. Entry k spans poolItem[k] to poolItem[k+1], so the
			// last offset only marks the end.
			numrecord = inputstream.read() & 0xff;
			numrecord += (inputstream.read() & 0xff) << 8;
			poolItem = new int[numrecord];
			for(int i = 0; i < numrecord; i++)
			{
				poolItem[i] = inputstream.read() & 0xff;
				poolItem[i] += (inputstream.read() & 0xff) << 8;
				poolItem[i] += (inputstream.read() & 0xff) << 16;
				poolItem[i] += (inputstream.read() & 0xff) << 24;
			}

			if(inMemory)
			{
				// Bodies are read back to back straight after the table, so this assumes entries
				// are stored contiguously in offset order, starting at offset 0.
				resourcePool = new byte[numrecord][];
				int j = 0;
				for(int k = 0; k < numrecord - 1; k++)
				{
					if((j = poolItem[k + 1] - poolItem[k]) > 0)
					{
						resourcePool[k] = new byte[j];
						readFully(inputstream, resourcePool[k], 0, resourcePool[k].length);
					}
				}
			}

			inputstream.close();
			Runtime.getRuntime().gc();
			return true;
		}
		catch(Exception exception)
		{
			System.out.println(exception.toString());
		}
		return false;
	}

	public static void release()
	{
		bundlePath = null;
		poolItem = null;
		if(resourcePool != null)
		{
			for(int i = 0; i < numrecord; i++)
				resourcePool[i] = null;

		}
		resourcePool = null;
		numrecord = 0;
		Runtime.getRuntime().gc();
	}

	public static byte[] readEntry(int index, boolean trim)
	{
		// Valid indices run from 0 to numrecord-2. With offsets {0,5,5,12}, entry 0 has 5 bytes,
		// entry 1 is empty and returns null, entry 2 has 7 bytes, and index 3 is rejected.
		if(index < 0 || index >= numrecord - 1) return null;
		int l = 0;
		if((l = poolItem[index + 1] - poolItem[index]) == 0) return null;
		if(resourcePool != null)
		{
			byte[] data = new byte[l];
			System.arraycopy(resourcePool, index, data, 0, l);
			return data;
		}
		byte[] data = null;
		try
		{
			InputStream inputstream = "".getClass().getResourceAsStream(bundlePath);

			// skip the 2-byte record count and the 4-byte offset table; what skip leaves is read
			long n = 2 + 4 * numrecord + poolItem[index];
			// For entry 2 above, n = 2 + 4*4 + 5 = 23 bytes.
			for (n -= inputstream.skip(n); n > 0; n--)
				inputstream.read();
			data = new byte[l];
			readFully(inputstream, data, 0, l);
			inputstream.close();
			inputstream = null;
		}
		catch(Exception exception)
		{
		}

		Runtime.getRuntime().gc();
		return data;
	}
	
	/**
	 * Reads one byte per call. Past the end of the stream, read returns -1, which is stored as
	 * 0xFF rather than raising an error.
	 */
	private static void readFully(InputStream is, byte[] data, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			data[off + i] = (byte) (0xff & is.read());
		}
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static void ignoreMessage(String s)
	{
	}
	
	/**
	 * The input is trimmed, and the last piece is always added, so there is at least one element:
	 * split("a,,b", ",") gives {"a", "", "b"}.
	 */
	public static String[] split(String stringToParse, String delimeter) {
		String array[] = null;
		Vector store = new Vector();
		stringToParse = stringToParse.trim();
		int index = stringToParse.indexOf(delimeter);
		String block;
		while (index >= 0) {
			block = stringToParse.substring(0, index);
			stringToParse = stringToParse.substring(index + delimeter.length());
			store.addElement(block);
			index = stringToParse.indexOf(delimeter);
		}
		store.addElement(stringToParse);
		array = new String[store.size()];
		if (store.size() > 0) {
			for (int i = 0; i < store.size(); i++) {
				array[i] = (String) store.elementAt(i);
			}
		}
		return array;
	}
    
	public static String replaceAll(String string, String s1, String s2) {
		StringBuffer stringbuffer = new StringBuffer();
		int i = string.indexOf(s1);
		int j = 0;
		int k = s1.length();
		// The search resumes after each match, so matches never overlap: replacing "aa" with "b"
		// in "aaa" gives "ba".
		for (; i != -1; i = string.indexOf(s1, j)) {
			stringbuffer.append(string.substring(j, i)).append(s2);
			j = i + k;
		}
		stringbuffer.append(string.substring(j, string.length()));
		string = stringbuffer.toString();
		return string;
	}
	
	private static String bundlePath;
	private static int poolItem[];
	private static byte resourcePool[][];
	private static int numrecord;
	public static String formatThousands(String str) {
		StringBuffer strBuff = new StringBuffer();
		// Digits are taken from the right, a dot goes before every third, and the buffer is then
		// reversed: "1234567" becomes "1.234.567".
		for (int i = 0; i < str.length(); i++) {
			if (i > 0 && i % 3 == 0) {
				strBuff.append(".");
			}
			strBuff.append(str.charAt(str.length() - 1 - i));
		}
		return strBuff.reverse().toString();
	}
}
