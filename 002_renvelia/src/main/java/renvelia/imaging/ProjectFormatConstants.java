/*
 * Holds one shared string constant that implementing classes inherit unqualified.
 */
package renvelia.imaging;

public interface ProjectFormatConstants {
   String VIEWLET_PROJECT_CODEC_NAME = "";
}
