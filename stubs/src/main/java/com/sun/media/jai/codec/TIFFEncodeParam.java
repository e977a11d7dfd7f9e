/*
 * A small replacement for JAI's TIFFEncodeParam, which no registry serves, written for
 * this project's callers: TIFF written with the writer's defaults.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam extends ImageEncodeParam {
}
