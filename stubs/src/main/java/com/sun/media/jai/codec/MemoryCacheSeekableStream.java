/*
 * A small replacement for JAI's MemoryCacheSeekableStream, which no registry serves,
 * written for this project's callers: keeps every byte read from the source in memory,
 * so the stream can seek back (and mark/reset) to any earlier position.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public class MemoryCacheSeekableStream extends InputStream {

	private final InputStream source;

	private byte[] cache = new byte[8192];

	private int length;

	private long pointer;

	private long mark;

	private boolean sourceDone;

	public MemoryCacheSeekableStream(InputStream source) {
		this.source = source;
	}

	/** Reads from the source until the cache holds pos bytes or the source ends. */
	private void fill(long pos) throws IOException {
		while (length < pos && !sourceDone) {
			if (length == cache.length) {
				byte[] bigger = new byte[cache.length * 2];
				System.arraycopy(cache, 0, bigger, 0, length);
				cache = bigger;
			}
			int n = source.read(cache, length, cache.length - length);
			if (n < 0) sourceDone = true;
			else length += n;
		}
	}

	public int read() throws IOException {
		fill(pointer + 1);
		return pointer < length ? cache[(int) pointer++] & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		fill(pointer + len);
		int n = (int) Math.min(len, length - pointer);
		if (n <= 0) return -1;
		System.arraycopy(cache, (int) pointer, b, off, n);
		pointer += n;
		return n;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0) throw new IOException("negative seek position");
		pointer = pos;
	}

	public long getFilePointer() {
		return pointer;
	}

	public boolean canSeekBackwards() {
		return true;
	}

	public boolean markSupported() {
		return true;
	}

	public synchronized void mark(int readLimit) {
		mark = pointer;
	}

	public synchronized void reset() {
		pointer = mark;
	}

	public void close() throws IOException {
		source.close();
	}
}
