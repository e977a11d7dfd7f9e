/*
 * Adds a maximum alpha value of 255 to Batik's CSS constants.
 */
package lorrodor.common.codec;

import org.apache.batik.util.CSSConstants;

public interface MeasureConstants extends CSSConstants {
    int MAX_ALPHA = 0xFF;
}
