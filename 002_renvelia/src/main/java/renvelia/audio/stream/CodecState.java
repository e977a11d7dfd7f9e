/*
 * Builds the starting state of one codec stream: fixed header, mode and counter values, then two
 * loops that fill two-entry level, limit and scale arrays and six-entry gain and weight arrays.
 */
package renvelia.audio.stream;

public class CodecState 
{
  long header;
  short mode;
  short phase;
  short counter;
  short offset;
  short[] levels;
  short[] limits;
  short[] scales; 
  short[] gains;
  short[] weights;
  short index;
  
  public CodecState()
  {
    super();
    
    boolean stop = Player.stopFlag;
    levels = new short[2];
    gains = new short[6];
    limits = new short[2];
    weights = new short[6];
    scales = new short[2];
    
    header = 0x8800;
    mode = 0x220;
    phase = 0x0;
    counter = 0;
    offset = 0;
    
    int  i = 0;
    while (i < 2)
    {
      levels[i] = 0;
      limits[i] = 0;
      scales[i] = 32;
      i++;
      if (stop)
        break;
    }
     
    // The reset is needed because the first loop leaves i at 2, which would otherwise skip the
    // first gain and weight entries.
    if (!stop)
      i = 0;
    while (i < 6)
    {
      gains[i] = 0;
      weights[i] = 32;
      i++;
      if (stop) { return; }
    }
    
    index  = 0;
  }
}
