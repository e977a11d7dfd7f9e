package lorrodor.common.util;

import java.awt.image.RGBImageFilter;

/**
 * Fades an image toward white: a blend of 1 keeps the colors, 0 makes every pixel white.
 * The alpha channel is kept.
 */
public class FadeImageFilter extends RGBImageFilter {

    private final float blend;

    public FadeImageFilter(float blend) {
        this.blend = blend;
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        int r = fade((rgb >> 16) & 0xff);
        int g = fade((rgb >> 8) & 0xff);
        int b = fade(rgb & 0xff);
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    private int fade(int channel) {
        return (int) (255f - (255 - channel) * blend) & 0xff;
    }
}
