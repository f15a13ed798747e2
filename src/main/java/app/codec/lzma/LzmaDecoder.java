/*
 * Decodes a raw LZMA stream. setProperties must run first: it parses the five-byte header, sizes
 * the literal and length tables and creates the output window. decode resets every probability
 * model, then decodes literals and matches into the window until outSize bytes exist or, when
 * outSize is negative, until the end marker. The four latest distances and a state from 0 to 11
 * carry across iterations. A distance past the written bytes or the window makes decode return
 * false.
 */
package app.codec.lzma;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.codec.lz.OutWindow;
import app.codec.rangecoder.BitTreeDecoder;
import app.codec.rangecoder.RangeDecoder;

public final class LzmaDecoder
{
  public OutWindow outWindow = new OutWindow();
  private RangeDecoder rangeDecoder = new RangeDecoder();

  /**
   * Indexed by state*16 + posState, giving 12 states by up to 16 position states.
   */
  private short[] isMatch = new short[192];
  private short[] isRep = new short[12];
  private short[] isRepG0 = new short[12];
  private short[] isRepG1 = new short[12];
  private short[] isRepG2 = new short[12];
  private short[] isRep0Long = new short[192];
  private  BitTreeDecoder[] posSlot = new BitTreeDecoder[4];
  private short[] posDecoders = new short[114];
  private  BitTreeDecoder alignDecoder = new BitTreeDecoder(4);
  private  LengthDecoder lenDecoder = new LengthDecoder(this);
  private  LengthDecoder repLenDecoder = new LengthDecoder(this);
  private  LiteralTable literal = new LiteralTable(this);
  private  int posMask;
  /**
   * Starts at -1, so the first successful setProperties call always creates the window.
   */
  private int dictSize = -1;
  private int windowSize;

  public LzmaDecoder()
  {
	windowSize = -1;
    for (int i = 0; i < 4; ++i)
    {
      posSlot[i] = new BitTreeDecoder(6);
    }
  }

  public final boolean decode(InputStream inStream, OutputStream outStream, long outSize)
    throws IOException
  {
    long nowPos64 = 0;
    rangeDecoder.setStream(inStream);
    this.outWindow.setStream(outStream);
    this.outWindow.init(false);

    RangeDecoder.initBitModels(isMatch);
    RangeDecoder.initBitModels(isRep0Long);
    RangeDecoder.initBitModels(isRep);
    RangeDecoder.initBitModels(isRepG0);
    RangeDecoder.initBitModels(isRepG1);
    RangeDecoder.initBitModels(isRepG2);
    RangeDecoder.initBitModels(posDecoders);
    int state = 0;
    // Resets all 2^(lc+lp) literal contexts, which requires setProperties to have allocated them.
    for (int i = 0; i < 1 << literal.lc + literal.lp; ++i)
    {
      RangeDecoder.initBitModels(literal.literalProbs[i].probs);
    }
    for (int i = 0; i < 4; ++i)
      posSlot[i].init();
    lenDecoder.reset();
    repLenDecoder.reset();
    alignDecoder.init();
    this.rangeDecoder.init();


    int rep0 = 0;
    int rep1 = 0;
    int rep2 = 0;
    int rep3 = 0;

    byte prevByte = 0;
    while ((outSize < 0L) || (nowPos64 < outSize)) {
      // The low pb bits of the position select the position state. With pb=2, posMask is 3 and
      // position 6 gives state 2.
      int i = (int)nowPos64 & posMask;
      int symbol = rangeDecoder.decodeBit(isMatch, (state << 4) + i);
      int len;
      if (symbol == 0) {
        // literal byte
        LiteralProbs subCoder = literal.literalProbs[(((int)nowPos64 & literal.lpMask) << literal.lc) + ((prevByte & 0xFF) >>> 8 - literal.lc)];
        if (state < 7) {
          symbol = 1;
          while (symbol < 256) {
            int bit = rangeDecoder.decodeBit(subCoder.probs, symbol);
            symbol = (symbol << 1) + bit;
          }
        } else {
          // decode against the byte at the last match distance
          symbol = 1;
          byte matchByte = outWindow.getByte(rep0);
          while (symbol < 256) {
            int	matchBit = matchByte >> 7 & 0x1;
            matchByte = (byte)(matchByte << 1);
            // The model offset is 0x100 for a match bit of 0 and 0x200 for 1. After the first
            // mismatch, the remaining bits use the plain models.
            int bit = rangeDecoder.decodeBit(subCoder.probs, (1 + matchBit << 8) + symbol);
            symbol = (symbol << 1) + bit;
            if (matchBit != bit) {
              while (symbol < 256) {
                bit = rangeDecoder.decodeBit(subCoder.probs, symbol);
                symbol = (symbol << 1) + bit;
              }
              break;
            }
          }
        }
        prevByte = (byte)symbol;
        outWindow.putByte((byte)symbol);
        // States 0–3 go to 0, 4–9 drop by 3, and 10–11 drop by 6, so state 7 becomes 4.
        state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
        ++nowPos64;
      } else {
        if (rangeDecoder.decodeBit(isRep, state) == 1) {
          // repeated match
          len = 0;
          if (rangeDecoder.decodeBit(isRepG0, state) == 0) {
            // A 0 means a single byte taken from rep0: len becomes 1 and the length decoder is
            // skipped.
            if (rangeDecoder.decodeBit(isRep0Long, (state << 4) + i) == 0) {
              state = state < 7 ? 9 : 11;
              len = 1;
            }
          } else {
            // The chosen older distance moves to the front and those before it shift back. For
            // rep2 the order becomes rep2, rep0, rep1, rep3.
            int distance;
            if (rangeDecoder.decodeBit(isRepG1, state) == 0) {
              distance = rep1;
            } else {
              if (rangeDecoder.decodeBit(isRepG2, state) == 0) {
                distance = rep2;
              } else {
                distance = rep3;
                rep3 = rep2;
              }
              rep2 = rep1;
            }
            rep1 = rep0;
            rep0 = distance;
          }
          if (len == 0) {
            len = repLenDecoder.decode(rangeDecoder, i) + 2;
            state = state < 7 ? 8 : 11;
          }
        } else {
        	// A new distance pushes the others back and discards rep3.
        	rep3 = rep2;
        	rep2 = rep1;
        	rep1 = rep0;
          len = 2 + lenDecoder.decode(rangeDecoder, i);
          state = state < 7 ? 7 : 10;
          // Lengths 2, 3 and 4 each have their own slot tree, and 5 or more share the last one.
          symbol = posSlot[((len - 2 < 4) ? len - 2 : 3)].decode(rangeDecoder);
          if (symbol >= 4) {
            // Slot 4 and up means a prefix of 2 or 3 followed by footerBits bits. Slot 9 gives
            // footerBits 3 and a base of 3<<3 = 24.
            int footerBits = (symbol >> 1) - 1;
            rep0 = 2 | symbol & 0x1;
            if (symbol < 14) {
              rep0 = rep0 << footerBits;
              // reverse bit-tree decode of the footer bits
              int m = 1;
              int reverseSymbol = 0;
              for (int bitIndex = 0; bitIndex < footerBits; bitIndex++) {
                // The offset rep0 - symbol - 1 gives each slot its own region of posDecoders. Slot
                // 4 has base 4, so its region starts at 4-4-1+1 = 0.
                int bit = rangeDecoder.decodeBit(posDecoders, rep0 - symbol - 1 + m);
                m = (m << 1) + bit;
                reverseSymbol |= bit << bitIndex;
              }
              rep0 += reverseSymbol;
            } else {
              rep0 = rep0 << footerBits;
              // Large slots take footerBits-4 direct bits above 4 reverse-coded alignment bits.
              // Slot 14 gives a base of 2<<6 = 128 plus 2 direct bits shifted left by 4.
              rep0 += rangeDecoder.decodeDirectBits(footerBits - 4) << 4;
              rep0 += alignDecoder.reverseDecode(rangeDecoder);
              if (rep0 < 0) {
                // a distance of -1 marks the end of the stream
                if (rep0 == -1) {
                  break;
                }
                // Any other negative distance counts as corrupt input.
                return false;
              }

            }

          }
          else
          {
            rep0 = symbol;
          }
        }

        {
	        if (rep0 >= nowPos64 || rep0 >= windowSize)
	        {
	          return false;
	        }
	
	        outWindow.copyBlock(rep0, len);
	        nowPos64 += len;
	        // Refreshes prevByte from the window so the next literal context sees the last output
	        // byte.
	        prevByte = outWindow.getByte(0);
        }
      }
    }
    this.outWindow.flush();
    this.outWindow.releaseStream();
    this.rangeDecoder.releaseStream();

    return true;
  }

  /**
   * properties[0] holds (pb*5 + lp)*9 + lc, so 0x5D = 93 gives lc 3, lp 0 and pb 2. Bytes 1–4 are
   * a little-endian dictionary size. Literal contexts are reallocated only when lc or lp changes.
   * The window is recreated only when the size changes, and it is at least 4096 bytes.
   */
  public final boolean setProperties(byte[] properties)
  {
    if (properties.length < 5)
    {
      return false;
    }
    int selectorByte = properties[0] & 0xFF;

    int lc = selectorByte % 9;
    int remainder = selectorByte / 9;
    int lp = remainder % 5;
    int pb = remainder / 5;
    int value = 0;
    for (int i = 0; i < 4; ++i)
      value += ((properties[(1 + i)] & 0xFF) << i * 8);

    if ((lc > 8) || (lp > 4) || (pb > 4)) {
      return false;
    }
    if ((literal.literalProbs == null) || 
      (literal.lc != lc) || (literal.lp != lp)) {
      literal.lp = lp;
      literal.lpMask = ((1 << literal.lp) - 1);
      literal.lc = lc;
      int localLiteralSize = 1 << literal.lc + literal.lp;
      literal.literalProbs = new LiteralProbs[localLiteralSize];

      for (int i = 0; i < localLiteralSize; ++i) {
        literal.literalProbs[i] = new LiteralProbs(literal);
      }
    }
    int posStateSize = 1 << pb;
    lenDecoder.setNumPosStates(posStateSize);
    repLenDecoder.setNumPosStates(posStateSize);
    posMask = (posStateSize - 1);

    if (value < 0) {
      return false;
    }
    if (dictSize != value) {
      dictSize = value;
      windowSize = Math.max(dictSize, 1);
      outWindow.create(Math.max(windowSize, 4096));
    }
    return true;
  }
}
