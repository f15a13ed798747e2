/*
 * Decodes an LZMA length offset from 0 to 271, to which callers add 2. A first choice bit of 0
 * selects a per-position-state 3-bit tree for 0–7. Otherwise a second bit selects a per-state
 * 3-bit tree for 8–15, or a shared 8-bit tree for 16–271.
 */
package app.codec.lzma;

import java.io.IOException;

import app.codec.rangecoder.BitTreeDecoder;
import app.codec.rangecoder.RangeDecoder;

final class LengthDecoder
{
	private short[] choice = new short[2];
	private  BitTreeDecoder[] lowCoder = new BitTreeDecoder[16];
	private  BitTreeDecoder[] midCoder = new BitTreeDecoder[16];
	private  BitTreeDecoder highCoder = new BitTreeDecoder(8);
	private  int numPosStates = 0;

	LengthDecoder(LzmaDecoder decoder)
	{
	}

	public final void setNumPosStates(int count)
	{
		// Creates trees only for states not yet present, so a smaller count keeps the existing
		// trees and numPosStates never shrinks.
		while (numPosStates < count)
		{
			lowCoder[numPosStates] = new BitTreeDecoder(3);
			midCoder[numPosStates] = new BitTreeDecoder(3);
			numPosStates += 1;
		}
	}

	public final void reset()
	{
		RangeDecoder.initBitModels(choice);
		for (int i = 0; i < numPosStates; i += 1)
		{
			lowCoder[i].init();
			midCoder[i].init();
		}
		highCoder.init();
	}

	public final int decode(RangeDecoder rangeDecoder, int posState)
		throws IOException
	{
		if (rangeDecoder.decodeBit(choice, 0) == 0)
			return lowCoder[posState].decode(rangeDecoder);
		
		int symbol = 8;
		if (rangeDecoder.decodeBit(choice, 1) == 0)
			symbol += midCoder[posState].decode(rangeDecoder);
		else
		{
			symbol += 8 + highCoder.decode(rangeDecoder);
		}
		return symbol;
	}
}
