package renvelia.audio.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ADPCM codec of streamed sound, 3 bits a sample (the 24 kbit/s mode of G.723 at 8 kHz):
 * the predictor, quantizer and adaptation steps shared by the encoder (BitStreamCodec) and the
 * decoder used while a stream downloads. The codes are packed lowest bits first; decoded
 * samples come out as 8-bit mu-law, as sun.audio.AudioPlayer plays them.
 */
public class DownloadListener {

  /** Decision levels of the quantizer. */
  protected static final short[] HSIZECONST = { 8, 218, 331 };

  /** Log magnitude of the difference each code stands for. */
  protected static final short[] predictionSteps = { -2048, 135, 273, 373, 373, 273, 135, -2048 };

  /** Scale factor multipliers of each code. */
  protected static final short[] tmpSTipOffsets = { -128, 960, 4384, 18624, 18624, 4384, 960, -128 };

  /** Rate of change of each code, for the adaptation speed. */
  protected static final short[] tmpSTipFoci = { 0, 0x200, 0x400, 0xE00, 0xE00, 0x400, 0x200, 0 };

  private static final short[] POWER2 = { 1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400,
    0x800, 0x1000, 0x2000, 0x4000 };

  /** The code handled last. */
  protected int symbol;

  protected CodecState codecState;
  private volatile boolean halted = false;

  public DownloadListener() {
    codecState = new CodecState();
  }

  /** Starts decoding from a fresh codec state. */
  public void reset() {
    codecState = new CodecState();
  }

  /** Stops a process() in progress. */
  public void halt() {
    halted = true;
  }

  /**
   * Decodes the codes read from in into mu-law samples written to out, until in ends or halt()
   * is called. With last set, the end of the stream is marked in out (-1) when in ends.
   */
  public void process(InputStream in, OutputStream out, boolean last) {
    halted = false;
    int bits = 0;
    int count = 0;
    try {
      int b;
      while (!halted && (b = in.read()) != -1) {
        bits |= b << count;
        count += 8;
        while (count >= 3 && !halted) {
          symbol = bits & 7;
          bits >>= 3;
          count -= 3;
          out.write(decodeSample(symbol));
        }
      }
      if (last && !halted) {
        out.write(-1);
      }
    } catch (IOException e) {
      // the stream ends where reading or writing failed
    }
  }

  /** Decodes one code into a mu-law sample. */
  public int decodeSample(int code) {
    CodecState s = codecState;
    code &= 7;
    int sezi = getMaxVal(s);
    short sez = (short) (sezi >> 1);
    short se = (short) ((short) (sezi + getMinVal(s)) >> 1);
    short y = (short) getCurrentAbsoluteContextLevel(s);
    short dq = (short) getPredictedProbability(code & 4, predictionSteps[code], y);
    short sr = (short) (dq < 0 ? se - (dq & 0x3FFF) : se + dq);
    short dqsez = (short) (sr - se + sez);
    encodeSymbol(3, y, tmpSTipOffsets[code], tmpSTipFoci[code], dq, sr, dqsez, s);
    return toMuLaw(sr << 2);
  }

  private static int toMuLaw(int pcm) {
    int sign = 0;
    if (pcm < 0) {
      sign = 0x80;
      pcm = -pcm;
    }
    pcm = Math.min(pcm, 32635) + 0x84;
    int exponent = 7;
    for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
      exponent--;
    }
    int mantissa = (pcm >> (exponent + 3)) & 0x0F;
    return ~(sign | (exponent << 4) | mantissa) & 0xFF;
  }

  /** Index of the first entry of table greater than val. */
  private static int search(int val, short[] table, int size) {
    int i = 0;
    while (i < size && val >= table[i]) {
      i++;
    }
    return i;
  }

  /** Multiplies a predictor coefficient by a sample in 4-bit exponent, 6-bit mantissa form. */
  private static int multiply(int an, int srn) {
    int anmag = an > 0 ? an : (-an) & 0x1FFF;
    int anexp = search(anmag, POWER2, 15) - 6;
    int anmant = anmag == 0 ? 32 : anexp >= 0 ? anmag >> anexp : anmag << -anexp;
    int wanexp = anexp + ((srn >> 6) & 0xF) - 13;
    int wanmant = (anmant * (srn & 077) + 0x30) >> 4;
    int product = wanexp >= 0 ? (wanmant << wanexp) & 0x7FFF : wanmant >> -wanexp;
    return (short) ((an ^ srn) < 0 ? -product : product);
  }

  /** The estimate of the six-zero section of the predictor. */
  protected int getMaxVal(CodecState s) {
    int sezi = multiply(s.gains[0] >> 2, s.weights[0]);
    for (int i = 1; i < 6; i++) {
      sezi += multiply(s.gains[i] >> 2, s.weights[i]);
    }
    return sezi;
  }

  /** The estimate of the two-pole section of the predictor. */
  protected int getMinVal(CodecState s) {
    return multiply(s.levels[1] >> 2, s.scales[1]) + multiply(s.levels[0] >> 2, s.scales[0]);
  }

  /** The step size of the quantizer, mixed from its fast and slow scale factors. */
  protected int getCurrentAbsoluteContextLevel(CodecState s) {
    if (s.offset >= 256) {
      return s.mode;
    }
    int y = (int) (s.header >> 6);
    int dif = s.mode - y;
    int al = s.offset >> 2;
    if (dif > 0) {
      y += (dif * al) >> 6;
    } else if (dif < 0) {
      y += (dif * al + 0x3F) >> 6;
    }
    return y;
  }

  /** Quantizes the difference d against step size y: the code, sign in its top bit. */
  protected int getProbability(int d, int y, short[] table, int size) {
    int dqm = Math.abs(d);
    int exp = search(dqm >> 1, POWER2, 15);
    int mant = ((dqm << 7) >> exp) & 0x7F;
    int dln = (short) ((exp << 7) + mant - (y >> 2));
    int i = search(dln, table, size);
    if (d < 0) {
      return (size << 1) + 1 - i;
    }
    return i == 0 ? (size << 1) + 1 : i;
  }

  /** The difference a code stands for, from its sign, log magnitude and step size y. */
  protected int getPredictedProbability(int sign, int dqln, int y) {
    int dql = (short) (dqln + (y >> 2));
    if (dql < 0) {
      return sign != 0 ? -0x8000 : 0;
    }
    int dex = (dql >> 7) & 15;
    int dqt = 128 + (dql & 127);
    int dq = (dqt << 7) >> (14 - dex);
    return sign != 0 ? dq - 0x8000 : dq;
  }

  /**
   * Adapts the codec state to the code just handled: y the step size, wi and fi the code's
   * multiplier and rate, dq the difference, sr the reconstructed sample, dqsez the pole difference.
   */
  protected void encodeSymbol(int codeSize, int y, int wi, int fi, int dq, int sr, int dqsez, CodecState s) {
    int pk0 = dqsez < 0 ? 1 : 0;
    int mag = dq & 0x7FFF;
    int ylint = (int) (s.header >> 15);
    int ylfrac = (int) (s.header >> 10) & 0x1F;
    int thr1 = (32 + ylfrac) << ylint;
    int thr2 = ylint > 9 ? 31 << 10 : thr1;
    int dqthr = (thr2 + (thr2 >> 1)) >> 1;
    boolean tone = s.index != 0 && mag > dqthr;

    s.mode = (short) (y + ((wi - y) >> 5));
    if (s.mode < 544) {
      s.mode = 544;
    } else if (s.mode > 5120) {
      s.mode = 5120;
    }
    s.header += s.mode + ((-s.header) >> 6);

    int a2p = 0;
    if (tone) {
      s.levels[0] = 0;
      s.levels[1] = 0;
      for (int i = 0; i < 6; i++) {
        s.gains[i] = 0;
      }
    } else {
      int pks1 = pk0 ^ s.limits[0];
      a2p = s.levels[1] - (s.levels[1] >> 7);
      if (dqsez != 0) {
        int fa1 = pks1 != 0 ? s.levels[0] : -s.levels[0];
        if (fa1 < -8191) {
          a2p -= 0x100;
        } else if (fa1 > 8191) {
          a2p += 0xFF;
        } else {
          a2p += fa1 >> 5;
        }
        if ((pk0 ^ s.limits[1]) != 0) {
          if (a2p <= -12160) {
            a2p = -12288;
          } else if (a2p >= 12416) {
            a2p = 12288;
          } else {
            a2p -= 0x80;
          }
        } else if (a2p <= -12416) {
          a2p = -12288;
        } else if (a2p >= 12160) {
          a2p = 12288;
        } else {
          a2p += 0x80;
        }
      }
      s.levels[1] = (short) a2p;

      s.levels[0] -= s.levels[0] >> 8;
      if (dqsez != 0) {
        s.levels[0] += pks1 == 0 ? 192 : -192;
      }
      int a1ul = 15360 - a2p;
      if (s.levels[0] < -a1ul) {
        s.levels[0] = (short) -a1ul;
      } else if (s.levels[0] > a1ul) {
        s.levels[0] = (short) a1ul;
      }

      for (int i = 0; i < 6; i++) {
        s.gains[i] -= s.gains[i] >> (codeSize == 5 ? 9 : 8);
        if ((dq & 0x7FFF) != 0) {
          s.gains[i] += ((short) dq ^ s.weights[i]) >= 0 ? 128 : -128;
        }
      }
    }

    for (int i = 5; i > 0; i--) {
      s.weights[i] = s.weights[i - 1];
    }
    s.weights[0] = toFloat(dq >= 0 ? mag : -mag, mag == 0 && dq < 0);

    s.scales[1] = s.scales[0];
    s.scales[0] = sr <= -32768 ? (short) 0xFC20 : toFloat(sr, false);

    s.limits[1] = s.limits[0];
    s.limits[0] = (short) pk0;

    if (tone) {
      s.index = 0;
    } else {
      s.index = (short) (a2p < -11776 ? 1 : 0);
    }

    s.phase += (fi - s.phase) >> 5;
    s.counter += ((fi << 2) - s.counter) >> 7;
    if (tone) {
      s.offset = 256;
    } else if (y < 1536 || s.index == 1
        || Math.abs((s.phase << 2) - s.counter) >= (s.counter >> 3)) {
      s.offset += (0x200 - s.offset) >> 4;
    } else {
      s.offset += (-s.offset) >> 4;
    }
  }

  /** A value in 4-bit exponent, 6-bit mantissa form, its sign in bit 10. */
  private static short toFloat(int v, boolean negativeZero) {
    if (v == 0) {
      return (short) (negativeZero ? 0xFC20 : 0x20);
    }
    int mag = Math.abs(v);
    int exp = search(mag, POWER2, 15);
    int f = (exp << 6) + ((mag << 6) >> exp);
    return (short) (v > 0 ? f : f - 0x400);
  }
}
