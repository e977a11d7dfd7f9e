package renvelia.media.audio.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import renvelia.audio.stream.CodecState;
import renvelia.audio.stream.DownloadListener;
import renvelia.command.UndoableAction;

import lorrodor.common.exception.QExceptionManager;

public class BitStreamCodec extends DownloadListener {
  private OutputStream output = null;
  private InputStream input = null;

  // Number of bits pending in the buffer.
  static int bitCount = 0;

  // Data buffer holding the pending bits; the lowest bits are written first.
  static int bitBuffer = 0;

  int state;
  public static boolean reverseMode;

  /**
   * Quantizes the current sample against the prediction taken from the codec state and encodes it.
   * 
   * @param log the codec state.
   * @return the symbol written for this sample.
   */
  public int encodeBlock(CodecState log) {
    boolean reverse = reverseMode;
    state       = state >> 2;
    short maxVal    = (short) getMaxVal(log);
    short midVal    = (short) (maxVal >> 1);
    short normalize = (short) ((short) (maxVal + getMinVal(log)) >> 1);
    short probDiff  = (short) (state - normalize);
    short contextLevel = (short) getCurrentAbsoluteContextLevel(log);
    short probIndex = (short) getProbability(probDiff,contextLevel,HSIZECONST,3);
    short estimatedProb = (short) getPredictedProbability(probIndex & 4, predictionSteps[probIndex],contextLevel);

    // a negative estimate carries its magnitude in the low 14 bits
    short adjusted = (short) (estimatedProb<0 ? normalize-(estimatedProb&0x3fff) : normalize+estimatedProb);
    encodeSymbol(3,contextLevel,tmpSTipOffsets[probIndex],tmpSTipFoci[probIndex],estimatedProb,adjusted,(short)(adjusted+midVal-normalize),log);
     if (reverse)UndoableAction.buttonCount++;
    return probIndex;
  }

  /**
   * Appends the low bits of x to the bit buffer and writes one byte to the output stream
   * once eight bits are pending.
   * @param x the integer whose low bits are appended.
   * @param n the number of bits the buffer grows by.
   * @return false iff the buffer is empty after this operation; otherwise true.
   */
  public boolean writeBits(int x, int n) {
    // Place the bits of x at position bitCount in the buffer.
    bitBuffer = bitBuffer | ((x & 0xffff) << bitCount);

    // new bit count
    bitCount = bitCount + n;
    if (!(bitCount < 8)) {
      int i = bitBuffer & 0xff;       // Copy the lowest 8 bits.
      bitCount -= 8;                 // Update bitCount
      bitBuffer = bitBuffer >> 8;    // Discard 8 bits from bitBuffer.

      // put 8 bits into the output stream
      try {
        output.write(i);
      }
      catch (Exception e) {
        QExceptionManager.getInstance().handle(e);
      }
    }
    return bitCount > 0;
  }

  /**
   * Encodes the input stream into the output stream.
   * @param in contains data to code
   * @param out holds the coded data.
   */
  public void encode(InputStream in, OutputStream out) {
    boolean reverse = reverseMode;
    CodecState log = new CodecState();
    int bits = 3;
    boolean more = false;  // bits still pending in the buffer
    output = out;
    input = in;
    while( ((state = readByte()) != -1) ) {    // state is the scaled input sample
      symbol = encodeBlock(log);
      more = writeBits(symbol,bits);
      if (reverse)break;
    }

    // flush the bits still held in the buffer
    while (more && !reverse) {
      more = writeBits(0,bits);
    }
    if (UndoableAction.buttonCount!=0)reverseMode=!reverse;
  }

  /**
   * Read a signed byte value from the input stream.
   * The method is called repeatedly by encode and decode.
   * @return -1 when everything has already been read or reading failed. Returns the value scaled by 256.
   */
  public int readByte() {
    int read = -1;
    try {
      read = input.read();    //   0<=val<=255
      if (read != -1) {
        if (read>=128){
          read -= 128;
          if (reverseMode)read = 256-(128-read);
        } else {
          read = 256-(128-read);
        }
        if (read>=128) read = -(256-read);  // -128<=val<=127

        read=read*256;      // -32768<=val*256<=32512=127*256
      }
    }
    catch (Exception e) {
      read = -1;
    }
    return read;
  }

  /**
   * Reset stream parameters.
   */
  @Override
  public void reset() {
    super.reset();
    bitCount = 0;
    bitBuffer = 0;
  }

  /**
   * <p>Used to test encoder.</p>
   * @param args command line parameters.
   */
  public static void main(String[] args) {
    try{
      File in   = new File("sound.pcm");
      File out  = new File("sound.adpcm");
      InputStream is = new FileInputStream(in);
      OutputStream os = new FileOutputStream(out);
      new BitStreamCodec().encode(is,os);
    } catch (Exception e){
      System.out.println(e);
    }
  }

  /**
   * Decodes the input stream into the output stream.
   * @param in input stream to hold the encoded data.
   * @param out output stream which holds the decoded data.
   */

  public void decode(InputStream in, OutputStream out) {
    output = out;
    input = in;
    int val;
    while( ((val = readByte()) != -1) ) {
      try{
        out.write(decodeSample(val));
      } catch (Exception e){
        if (reverseMode)break;
      }
    }
  }

  private static String xorDecode(String encoded) {
    final char[] K = new char[] { 0x35, 0x10, 0x7D, 0x23, 0x14 };
    char[] chars = encoded.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      chars[i] = (char) (chars[i] ^ K[i % K.length]);
    }
    return new String(chars);
  }
}
