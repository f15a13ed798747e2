package app.codec.rangecoder;

import java.io.IOException;

/**
 * A binary tree of bit probabilities that decodes a symbol of a fixed bit count, high bit first
 * (decode) or low bit first (reverseDecode).
 */
public final class BitTreeDecoder
{
	private final short[] models;
	private final int numBitLevels;

	public BitTreeDecoder(int numBitLevels)
	{
		this.numBitLevels = numBitLevels;
		models = new short[1 << numBitLevels];
	}

	public final void init()
	{
		RangeDecoder.initBitModels(models);
	}

	public final int decode(RangeDecoder rangeDecoder) throws IOException
	{
		int m = 1;
		for (int i = numBitLevels; i != 0; i--)
			m = (m << 1) + rangeDecoder.decodeBit(models, m);
		return m - (1 << numBitLevels);
	}

	public final int reverseDecode(RangeDecoder rangeDecoder) throws IOException
	{
		int m = 1;
		int symbol = 0;
		for (int i = 0; i < numBitLevels; i++)
		{
			int bit = rangeDecoder.decodeBit(models, m);
			m = (m << 1) + bit;
			symbol |= bit << i;
		}
		return symbol;
	}
}
