package app.codec.lz;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The LZ output window: decoded bytes are kept in buffer, from index 0, until the window is full
 * and wraps round. Each flush writes what is new to the output stream; with no stream nothing is
 * written out, so a window as large as the whole output keeps all of it in buffer.
 */
public final class OutWindow
{
	public byte[] buffer;
	private int pos;
	private int windowSize;
	private int streamPos;
	private OutputStream stream;

	public final void create(int windowSize)
	{
		if (buffer == null || this.windowSize != windowSize)
			buffer = new byte[windowSize];
		this.windowSize = windowSize;
		pos = 0;
		streamPos = 0;
	}

	public final void setStream(OutputStream stream) throws IOException
	{
		releaseStream();
		this.stream = stream;
	}

	public final void releaseStream() throws IOException
	{
		flush();
		stream = null;
	}

	public final void init(boolean solid)
	{
		if (!solid)
		{
			streamPos = 0;
			pos = 0;
		}
	}

	public final void flush() throws IOException
	{
		if (stream != null)
			stream.write(buffer, streamPos, pos - streamPos);
		if (pos >= windowSize)
			pos = 0;
		streamPos = pos;
	}

	public final void putByte(byte b) throws IOException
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

	public final void copyBlock(int distance, int len) throws IOException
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
