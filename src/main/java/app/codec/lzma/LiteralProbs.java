/*
 * Holds one literal context's probabilities; the table constructor allocates 0x300 entries.
 */
package app.codec.lzma;

public class LiteralProbs
{	
	short[] probs;

	LiteralProbs(LiteralTable table)
	{
		probs = new short[0x300];
	}

	public LiteralProbs()
	{
	}
}
