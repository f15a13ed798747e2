/*
 * Holds the literal contexts, lc, lp and lpMask, which LzmaDecoder sets and uses to pick a
 * context.
 */
package app.codec.lzma;

final class LiteralTable
{
	LiteralProbs[] literalProbs;

	int lc;
	int lp;
	int lpMask; 

	LiteralTable(LzmaDecoder decoder)
	{
	}
}
