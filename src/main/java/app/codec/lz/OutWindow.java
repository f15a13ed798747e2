package app.codec.lz;

/**
 * The LZ output window: decoded bytes are kept in buffer, from index 0, until the window is full
 * and wraps round. With no output stream nothing is written out, so a window as large as the
 * whole output keeps all of it in buffer.
 */
public final class OutWindow
{
	public byte[] buffer;
	private int pos;
	private int windowSize;

	public final void create(int windowSize)
	{
		if (buffer == null || this.windowSize != windowSize)
			buffer = new byte[windowSize];
		this.windowSize = windowSize;
		pos = 0;
	}

	public final void init(boolean solid)
	{
		if (!solid)
			pos = 0;
	}

	public final void flush()
	{
		if (pos >= windowSize)
			pos = 0;
	}

	public final void putByte(byte b)
	{
		buffer[pos++] = b;
		if (pos >= windowSize)
			flush();
	}

	/**
	 * The byte distance + 1 places back: getByte(0) is the last one written.
	 */
	public final byte getByte(int distance)
	{
		int i = pos - distance - 1;
		if (i < 0)
			i += windowSize;
		return buffer[i];
	}

	public final void copyBlock(int distance, int len)
	{
		int i = pos - distance - 1;
		if (i < 0)
			i += windowSize;
		for (; len != 0; len--)
		{
			if (i >= windowSize)
				i = 0;
			buffer[pos++] = buffer[i++];
			if (pos >= windowSize)
				flush();
		}
	}
}
