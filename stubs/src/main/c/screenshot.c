/*
 * A small replacement for the native screenshot library that renvelia.screenshot.ScreenshotLibrary
 * loads ("screenshot"), which the maker shipped and no registry serves; written for this project's
 * callers. It grabs the screen through X11 (XGetImage of the root window, the pointer's image through
 * XFixes) and hands each shot to QScreenshotCenter.addScreenshot; it encodes and decodes the screen
 * blocks that BaseCodec stores and TileDecoder reads (a zlib stream of 64x64 blocks, each a table
 * of 15-bit colours with an opacity bit and the pixels as indexes into it). Hotkeys and display
 * modes are a stand-in: there is no hotkey (each makeShots takes one shot at once), and the display
 * settings report the current screen size only.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>
#include <X11/extensions/Xfixes.h>

#define BLOCK_SIZE 64
#define CODE_BITS 16

static int shotWidth;
static int shotHeight;
static int shotIndex;

static void throwNew(JNIEnv *env, const char *className, const char *message) {
  jclass c = (*env)->FindClass(env, className);
  if (c != NULL) {
    (*env)->ThrowNew(env, c, message);
  }
}

/* throws renvelia.screenshot.QScreenshotNativeFatal with the given error code */
static void throwFatal(JNIEnv *env, int errorCode) {
  jclass c = (*env)->FindClass(env, "renvelia/screenshot/QScreenshotNativeFatal");
  if (c == NULL) {
    return;
  }
  jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(I)V");
  jobject e = init == NULL ? NULL : (*env)->NewObject(env, c, init, errorCode);
  if (e != NULL) {
    (*env)->Throw(env, (jthrowable) e);
  }
}

JNIEXPORT jstring JNICALL Java_renvelia_screenshot_ScreenshotLibrary_getVersion(JNIEnv *env, jclass cls) {
  return (*env)->NewStringUTF(env, "1.0");
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_setMessages(JNIEnv *env, jclass cls, jobjectArray messages) {
  /* the messages are for the native hotkey and display dialogs, which this library does not show */
}

JNIEXPORT jint JNICALL Java_renvelia_screenshot_ScreenshotLibrary_getAllDisplaySettings(JNIEnv *env, jclass cls,
    jintArray widths, jintArray heights) {
  Display *display = XOpenDisplay(NULL);
  if (display == NULL) {
    return 0;
  }
  jint w = DisplayWidth(display, DefaultScreen(display));
  jint h = DisplayHeight(display, DefaultScreen(display));
  XCloseDisplay(display);
  if (widths == NULL || heights == NULL || (*env)->GetArrayLength(env, widths) < 1
      || (*env)->GetArrayLength(env, heights) < 1) {
    return 0;
  }
  (*env)->SetIntArrayRegion(env, widths, 0, 1, &w);
  (*env)->SetIntArrayRegion(env, heights, 0, 1, &h);
  return 1;
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_setDisplaySettings(JNIEnv *env, jclass cls,
    jint width, jint height) {
  /* the display mode is left as it is */
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_setHotkey(JNIEnv *env, jclass cls, jint keyCode) {
  /* no hotkey: makeShots takes its shot at once */
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_restoreDisplaySettings(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_startHotKeyConfiguration(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_stopHotKeyConfiguration(JNIEnv *env, jclass cls) {
}

/* QScreenshotCenter.openShots passes the output path and the size of the shots */
JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_openShots(JNIEnv *env, jclass cls, jbyteArray path,
    jint width, jint height) {
  shotWidth = width;
  shotHeight = height;
  shotIndex = 0;
}

JNIEXPORT void JNICALL Java_renvelia_screenshot_ScreenshotLibrary_closeShots(JNIEnv *env, jclass cls) {
  shotWidth = 0;
  shotHeight = 0;
}

static int maskShift(unsigned long mask) {
  int shift = 0;
  while (mask != 0 && (mask & 1) == 0) {
    mask >>= 1;
    shift++;
  }
  return shift;
}

static unsigned int channel(unsigned long pixel, unsigned long mask) {
  if (mask == 0) {
    return 0;
  }
  unsigned long max = mask >> maskShift(mask);
  return (unsigned int) (((pixel & mask) >> maskShift(mask)) * 255 / max);
}

static void putInt(unsigned char *out, uint32_t value) {
  /* the Java side reads the buffer as little-endian ints */
  out[0] = value & 0xff;
  out[1] = (value >> 8) & 0xff;
  out[2] = (value >> 16) & 0xff;
  out[3] = (value >> 24) & 0xff;
}

/*
 * Takes one shot of the region at (x, y) of the size given to openShots and hands it to
 * QScreenshotCenter.addScreenshot with the pointer position. Returns the number of shots taken.
 */
JNIEXPORT jint JNICALL Java_renvelia_screenshot_ScreenshotLibrary_makeShots(JNIEnv *env, jclass cls, jint x, jint y,
    jboolean showCursor, jboolean playSound, jboolean showPreview) {
  if (shotWidth <= 0 || shotHeight <= 0) {
    throwFatal(env, 0);
    return 0;
  }
  Display *display = XOpenDisplay(NULL);
  if (display == NULL) {
    throwFatal(env, 0);
    return 0;
  }
  int screen = DefaultScreen(display);
  Window root = RootWindow(display, screen);
  int screenWidth = DisplayWidth(display, screen);
  int screenHeight = DisplayHeight(display, screen);
  /* the part of the region that lies on the screen; the rest stays transparent */
  int left = x < 0 ? 0 : x;
  int top = y < 0 ? 0 : y;
  int right = x + shotWidth > screenWidth ? screenWidth : x + shotWidth;
  int bottom = y + shotHeight > screenHeight ? screenHeight : y + shotHeight;
  size_t size = (size_t) shotWidth * shotHeight * 4;
  unsigned char *pixels = calloc(size, 1);
  unsigned char *cursor = calloc(4, 1);
  if (pixels == NULL || cursor == NULL) {
    free(pixels);
    free(cursor);
    XCloseDisplay(display);
    throwFatal(env, 1);
    return 0;
  }
  if (right > left && bottom > top) {
    XImage *image = XGetImage(display, root, left, top, right - left, bottom - top, AllPlanes, ZPixmap);
    if (image == NULL) {
      free(pixels);
      free(cursor);
      XCloseDisplay(display);
      throwFatal(env, 1);
      return 0;
    }
    Visual *visual = DefaultVisual(display, screen);
    for (int row = 0; row < bottom - top; row++) {
      for (int col = 0; col < right - left; col++) {
        unsigned long p = XGetPixel(image, col, row);
        uint32_t argb = 0xff000000u | channel(p, visual->red_mask) << 16 | channel(p, visual->green_mask) << 8
            | channel(p, visual->blue_mask);
        putInt(pixels + ((size_t) (top - y + row) * shotWidth + (left - x + col)) * 4, argb);
      }
    }
    XDestroyImage(image);
  }
  /* the pointer position within the region */
  Window rootReturn, childReturn;
  int pointerX = 0, pointerY = 0, winX, winY;
  unsigned int buttons;
  XQueryPointer(display, root, &rootReturn, &childReturn, &pointerX, &pointerY, &winX, &winY, &buttons);
  /* the pointer's image and hot spot through the XFixes extension when it is to be shown; else one transparent pixel */
  int cursorWidth = 1, cursorHeight = 1, hotX = 0, hotY = 0, eventBase, errorBase;
  XFixesCursorImage *pointer = showCursor && XFixesQueryExtension(display, &eventBase, &errorBase)
      ? XFixesGetCursorImage(display) : NULL;
  unsigned char *pointerPixels = pointer == NULL ? NULL : calloc((size_t) pointer->width * pointer->height * 4, 1);
  if (pointerPixels != NULL) {
    for (size_t i = 0; i < (size_t) pointer->width * pointer->height; i++) {
      putInt(pointerPixels + i * 4, (uint32_t) pointer->pixels[i]);
    }
    free(cursor);
    cursor = pointerPixels;
    cursorWidth = pointer->width;
    cursorHeight = pointer->height;
    hotX = pointer->xhot;
    hotY = pointer->yhot;
  }
  if (pointer != NULL) {
    XFree(pointer);
  }
  XCloseDisplay(display);

  jclass center = (*env)->FindClass(env, "renvelia/screenshot/QScreenshotCenter");
  jmethodID add = center == NULL ? NULL : (*env)->GetStaticMethodID(env, center, "addScreenshot",
      "(IIILjava/nio/ByteBuffer;IILjava/nio/ByteBuffer;IIII)V");
  jobject imageBuffer = add == NULL ? NULL : (*env)->NewDirectByteBuffer(env, pixels, (jlong) size);
  jobject cursorBuffer = imageBuffer == NULL ? NULL
      : (*env)->NewDirectByteBuffer(env, cursor, (jlong) cursorWidth * cursorHeight * 4);
  int taken = 0;
  if (cursorBuffer != NULL) {
    /* the Screenshot made there copies the pixels before the call returns */
    (*env)->CallStaticVoidMethod(env, center, add, shotIndex++, shotWidth, shotHeight, imageBuffer, cursorWidth,
        cursorHeight, cursorBuffer, pointerX - x, pointerY - y, hotX, hotY);
    taken = (*env)->ExceptionCheck(env) ? 0 : 1;
  }
  free(pixels);
  free(cursor);
  return taken;
}

/* --- the block codec --- */

typedef struct {
  unsigned char *bytes;
  size_t length;
  size_t bit;
} Bits;

static void writeBits(Bits *b, unsigned int value, int count) {
  for (int i = count - 1; i >= 0; i--) {
    if (value & (1u << i)) {
      b->bytes[b->bit / 8] |= (unsigned char) (0x80 >> (b->bit % 8));
    }
    b->bit++;
  }
}

static unsigned int readBits(Bits *b, int count) {
  unsigned int sum = 0;
  for (int i = 0; i < count; i++) {
    sum <<= 1;
    if (b->bit / 8 < b->length && (b->bytes[b->bit / 8] & (0x80 >> (b->bit % 8)))) {
      sum |= 1;
    }
    b->bit++;
  }
  return sum;
}

static int codeSize(int codeCount) {
  int size = 1;
  int nextPowerOf2 = 2;
  while (codeCount > nextPowerOf2) {
    size++;
    nextPowerOf2 *= 2;
  }
  return size;
}

static unsigned int toColor16(uint32_t argb) {
  return ((argb >> 24) & 0x80 ? 0x8000 : 0) | ((argb >> 19) & 0x1f) << 10 | ((argb >> 11) & 0x1f) << 5
      | ((argb >> 3) & 0x1f);
}

static uint32_t toArgb(unsigned int color) {
  return (color & 0x8000 ? 0xff000000u : 0) | (color & 0x7c00) << 9 | (color & 0x03e0) << 6 | (color & 0x001f) << 3;
}

typedef void (*BlockCoder)(void *context, int left, int top, int width, int height);

/* visits the blocks of a width x height region in the order TileDecoder.drawBlocks reads them */
static void forEachBlock(void *context, BlockCoder code, int width, int height) {
  int horzBlocks = width / BLOCK_SIZE, horzRem = width % BLOCK_SIZE;
  int vertBlocks = height / BLOCK_SIZE, vertRem = height % BLOCK_SIZE;
  for (int v = 0; v < vertBlocks; v++) {
    for (int h = 0; h < horzBlocks; h++) {
      code(context, h * BLOCK_SIZE, v * BLOCK_SIZE, BLOCK_SIZE, BLOCK_SIZE);
    }
    code(context, horzBlocks * BLOCK_SIZE, v * BLOCK_SIZE, horzRem, BLOCK_SIZE);
  }
  for (int h = 0; h < horzBlocks; h++) {
    code(context, h * BLOCK_SIZE, vertBlocks * BLOCK_SIZE, BLOCK_SIZE, vertRem);
  }
  code(context, horzBlocks * BLOCK_SIZE, vertBlocks * BLOCK_SIZE, horzRem, vertRem);
}

typedef struct {
  Bits bits;
  const jint *pixels;
  int scanline;
  int originX, originY;
  int table[BLOCK_SIZE * BLOCK_SIZE];
  int index[65536];
} Encoder;

static void encodeBlock(void *context, int left, int top, int width, int height) {
  Encoder *e = context;
  int count = 0;
  for (int row = 0; row < height; row++) {
    for (int col = 0; col < width; col++) {
      unsigned int color = toColor16((uint32_t) e->pixels[(e->originY + top + row) * e->scanline + e->originX + left + col]);
      if (e->index[color] < 0) {
        e->index[color] = count;
        e->table[count++] = color;
      }
    }
  }
  writeBits(&e->bits, count, CODE_BITS);
  for (int i = 0; i < count; i++) {
    writeBits(&e->bits, e->table[i], CODE_BITS);
  }
  if (count > 1) {
    int size = codeSize(count);
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < width; col++) {
        unsigned int color = toColor16((uint32_t) e->pixels[(e->originY + top + row) * e->scanline + e->originX + left + col]);
        writeBits(&e->bits, e->index[color], size);
      }
    }
  }
  for (int i = 0; i < count; i++) {
    e->index[e->table[i]] = -1;
  }
}

/*
 * Encodes the region (x, y)-(right, bottom) of a width x height pixel array (BaseCodec.encodeInto)
 * into output at outputOffset; returns the number of bytes written.
 */
JNIEXPORT jint JNICALL Java_renvelia_screenshot_ScreenshotLibrary_encodeImage(JNIEnv *env, jclass cls, jbyteArray output,
    jint outputOffset, jint outputLength, jintArray pixels, jint width, jint height, jint x, jint y, jint right,
    jint bottom) {
  if (x < 0 || y < 0 || right < x || bottom < y || right > width || bottom > height
      || (*env)->GetArrayLength(env, pixels) < width * height || outputOffset < 0
      || outputLength > (*env)->GetArrayLength(env, output) || outputOffset > outputLength) {
    throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "image region outside its arrays");
    return 0;
  }
  int regionWidth = right - x, regionHeight = bottom - y;
  size_t blocks = (size_t) (regionWidth / BLOCK_SIZE + 2) * (regionHeight / BLOCK_SIZE + 2);
  size_t bitBytes = blocks * 2 + (size_t) regionWidth * regionHeight * 4 + 16;
  Encoder *e = malloc(sizeof(Encoder));
  unsigned char *bytes = calloc(bitBytes, 1);
  uLongf packedLength = (uLongf) (outputLength - outputOffset);
  unsigned char *packed = malloc(packedLength > 0 ? packedLength : 1);
  if (e == NULL || bytes == NULL || packed == NULL) {
    free(e);
    free(bytes);
    free(packed);
    throwNew(env, "java/lang/OutOfMemoryError", "encodeImage");
    return 0;
  }
  memset(e->index, 0xff, sizeof(e->index));
  e->bits.bytes = bytes;
  e->bits.length = bitBytes;
  e->bits.bit = 0;
  e->scanline = width;
  e->originX = x;
  e->originY = y;
  e->pixels = (*env)->GetIntArrayElements(env, pixels, NULL);
  forEachBlock(e, encodeBlock, regionWidth, regionHeight);
  (*env)->ReleaseIntArrayElements(env, pixels, (jint *) e->pixels, JNI_ABORT);
  int result = compress2(packed, &packedLength, bytes, (uLong) ((e->bits.bit + 7) / 8), Z_BEST_COMPRESSION);
  if (result == Z_OK) {
    (*env)->SetByteArrayRegion(env, output, outputOffset, (jsize) packedLength, (const jbyte *) packed);
  } else {
    throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "the encoded image does not fit the output");
    packedLength = 0;
  }
  free(e);
  free(bytes);
  free(packed);
  return (jint) packedLength;
}

typedef struct {
  Bits bits;
  jint *pixels;
  int scanline;
  unsigned int table[65536];
} Decoder;

static void decodeBlock(void *context, int left, int top, int width, int height) {
  Decoder *d = context;
  int count = (int) readBits(&d->bits, CODE_BITS);
  for (int i = 0; i < count; i++) {
    d->table[i] = readBits(&d->bits, CODE_BITS);
  }
  int size = count > 1 ? codeSize(count) : 0;
  for (int row = 0; row < height; row++) {
    for (int col = 0; col < width; col++) {
      unsigned int symbol = size == 0 ? 0 : readBits(&d->bits, size);
      unsigned int color = count == 0 || symbol >= (unsigned int) count ? 0 : d->table[symbol];
      d->pixels[(top + row) * d->scanline + left + col] = (jint) toArgb(color);
    }
  }
}

/*
 * Decodes width x height pixels from inputLength bytes of input at inputOffset into pixels
 * (BaseCodec.decodeBuffer). The length may leave out the checksum at the end of the zlib stream.
 * Returns the number of pixels decoded, or -1 when the data is not such an image.
 */
JNIEXPORT jint JNICALL Java_renvelia_screenshot_ScreenshotLibrary_decodeImage(JNIEnv *env, jclass cls, jintArray pixels,
    jint width, jint height, jbyteArray input, jint inputOffset, jint inputLength) {
  if (width < 0 || height < 0 || (*env)->GetArrayLength(env, pixels) < width * height || inputOffset < 0
      || inputLength < 0 || inputOffset + inputLength > (*env)->GetArrayLength(env, input)) {
    throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "image outside its arrays");
    return -1;
  }
  size_t blocks = (size_t) (width / BLOCK_SIZE + 2) * (height / BLOCK_SIZE + 2);
  size_t capacity = blocks * 2 + (size_t) width * height * 4 + 16;
  unsigned char *packed = malloc(inputLength > 0 ? inputLength : 1);
  unsigned char *bytes = malloc(capacity);
  Decoder *d = malloc(sizeof(Decoder));
  if (packed == NULL || bytes == NULL || d == NULL) {
    free(packed);
    free(bytes);
    free(d);
    throwNew(env, "java/lang/OutOfMemoryError", "decodeImage");
    return -1;
  }
  (*env)->GetByteArrayRegion(env, input, inputOffset, inputLength, (jbyte *) packed);
  z_stream stream;
  memset(&stream, 0, sizeof(stream));
  int result = inflateInit(&stream);
  if (result == Z_OK) {
    stream.next_in = packed;
    stream.avail_in = (uInt) inputLength;
    stream.next_out = bytes;
    stream.avail_out = (uInt) capacity;
    result = inflate(&stream, Z_SYNC_FLUSH);
    inflateEnd(&stream);
  }
  jint decoded = -1;
  if (result == Z_STREAM_END || result == Z_OK || (result == Z_BUF_ERROR && stream.total_out > 0)) {
    d->bits.bytes = bytes;
    d->bits.length = stream.total_out;
    d->bits.bit = 0;
    d->scanline = width;
    d->pixels = (*env)->GetIntArrayElements(env, pixels, NULL);
    forEachBlock(d, decodeBlock, width, height);
    decoded = d->bits.bit <= d->bits.length * 8 ? width * height : -1;
    (*env)->ReleaseIntArrayElements(env, pixels, d->pixels, 0);
  }
  free(packed);
  free(bytes);
  free(d);
  return decoded;
}
