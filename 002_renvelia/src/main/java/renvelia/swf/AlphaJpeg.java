package renvelia.swf;

import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.movie.Image;
import com.anotherbigidea.flash.movie.Movie;

import java.io.IOException;

/**
 * A JPEG image with an alpha channel (deflated, one byte a pixel), defined with a
 * DefineBitsJPEG3 tag; without alpha data it is a plain JPEG image.
 */
public class AlphaJpeg extends Image.JPEG {

  protected byte[] alphaData;

  public AlphaJpeg(byte[] jpegData, byte[] alphaData) {
    super(jpegData);
    this.alphaData = alphaData;
  }

  protected int defineSymbol(Movie movie, SWFTagTypes timelineWriter, SWFTagTypes definitionWriter)
      throws IOException {
    if (alphaData == null) {
      return super.defineSymbol(movie, timelineWriter, definitionWriter);
    }
    int id = getNextId(movie);
    definitionWriter.tagDefineBitsJPEG3(id, jpegData, alphaData);
    return id;
  }
}
