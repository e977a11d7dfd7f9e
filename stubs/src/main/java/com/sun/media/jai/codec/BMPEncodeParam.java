/*
 * A small replacement for JAI's BMPEncodeParam, which no registry serves, written for
 * this project's callers: BMP written with the writer's defaults.
 */
package com.sun.media.jai.codec;

public class BMPEncodeParam extends ImageEncodeParam {
}
