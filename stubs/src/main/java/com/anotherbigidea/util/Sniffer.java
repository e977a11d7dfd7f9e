/*
 * A small replacement for javaswf's Sniffer, which javaswf 2.0.1 lacks and no registry
 * serves, written for this project's callers: reads the Flash version from the header of
 * an SWF file ("FWS", "CWS" or "ZWS", then the version byte).
 */
package com.anotherbigidea.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Sniffer {

	private Sniffer() {
	}

	/** @return the SWF version of the file, or 0 if it is no SWF file or cannot be read */
	public static int getFileVersion(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return getFileVersion(in, false);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * @param rewind whether to put the stream back at its start afterwards (where it
	 *               supports mark and reset)
	 * @return the SWF version read from the stream, or 0 if it is no SWF stream
	 */
	public static int getFileVersion(InputStream in, boolean rewind) {
		if (in == null) return 0;
		boolean marked = rewind && in.markSupported();
		try {
			if (marked) in.mark(4);
			byte[] head = new byte[4];
			int n = 0;
			while (n < 4) {
				int r = in.read(head, n, 4 - n);
				if (r < 0) break;
				n += r;
			}
			if (marked) in.reset();
			if (n < 4 || head[1] != 'W' || head[2] != 'S' || (head[0] != 'F' && head[0] != 'C' && head[0] != 'Z')) {
				return 0;
			}
			return head[3] & 0xff;
		} catch (IOException e) {
			return 0;
		}
	}
}
