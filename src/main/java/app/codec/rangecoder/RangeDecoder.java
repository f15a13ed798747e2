/*
 * Decodes bits from a byte stream by keeping a 32-bit code inside an interval of width range. init
 * must run after setStream and before any decode call. Each decode narrows range and reads one
 * more byte whenever range's top eight bits become zero. decodeBit adapts the probability slot it
 * is given, so callers such as the bit-tree decoder share one range and code across many tables,
 * while decodeDirectBits uses fixed even odds.
 */
package app.codec.rangecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The LZMA range decoder: 11-bit probabilities that adapt by a shift of 5, and direct bits.
 */
public final class RangeDecoder
{
	/**
	 * Bits 24 to 31 set; normalize tests these so that range stays at or above 2^24 between
	 * decodes.
	 */
	private static final int TOP_MASK = ~((1 << 24) - 1);
	private static final int BIT_MODEL_TOTAL = 1 << 11;
	private static final int MOVE_BITS = 5;

	private int range;
	private int code;
	private InputStream stream;

	public final void setStream(InputStream stream)
	{
		this.stream = stream;
	}

	public final void releaseStream()
	{
		stream = null;
	}

	/**
	 * Reads the five bytes that open the stream; the first is always 0.
	 */
	public final void init() throws IOException
	{
		code = 0;
		// -1 is 0xFFFFFFFF read as unsigned, the widest possible interval.
		range = -1;
		for (int i = 0; i < 5; i++)
			code = (code << 8) | read();
	}

	private int read() throws IOException
	{
		int b = stream.read();
		if (b < 0)
			throw new IOException("unexpected end of LZMA data");
		return b;
	}

	private void normalize() throws IOException
	{
		if ((range & TOP_MASK) == 0)
		{
			code = (code << 8) | read();
			range <<= 8;
		}
	}

	public final int decodeDirectBits(int numTotalBits) throws IOException
	{
		int result = 0;
		for (int i = numTotalBits; i != 0; i--)
		{
			range >>>= 1;
			// t is the sign bit of code - range: 1 when code is below range, which gives bit 0 and
			// leaves code alone through the zero mask t - 1; otherwise 0, which gives bit 1 and
			// subtracts range through the all-ones mask.
			int t = (code - range) >>> 31;
			code -= range & (t - 1);
			result = (result << 1) | (1 - t);
			normalize();
		}
		return result;
	}

	public final int decodeBit(short[] probs, int index) throws IOException
	{
		int prob = probs[index];
		// bound is the share of range given to a 0 bit: with the starting prob 1024 and range
		// 0x80000000, bound is 0x100000 * 1024 = 0x40000000, half the interval.
		int bound = (range >>> 11) * prob;
		// Unsigned comparison of code and bound.
		if ((code ^ 0x80000000) < (bound ^ 0x80000000))
		{
			range = bound;
			// On a 0 the probability moves 1/32 of its distance toward 2048, so 1024 becomes 1024
			// + 32 = 1056; on a 1 it moves the same way toward 0.
			probs[index] = (short)(prob + ((BIT_MODEL_TOTAL - prob) >>> MOVE_BITS));
			normalize();
			return 0;
		}
		range -= bound;
		code -= bound;
		probs[index] = (short)(prob - (prob >>> MOVE_BITS));
		normalize();
		return 1;
	}

	public static void initBitModels(short[] probs)
	{
		for (int i = 0; i < probs.length; i++)
			probs[i] = BIT_MODEL_TOTAL >>> 1;
	}
}
