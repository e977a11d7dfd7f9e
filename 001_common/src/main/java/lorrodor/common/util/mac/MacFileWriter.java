package lorrodor.common.util.mac;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a Macintosh file, its data fork and resource fork together with its
 * name, type, creator and finder flags, as one MacBinary II file.
 */
public class MacFileWriter {
	private static final int HEADER_SIZE = 128;
	// seconds between 1904-01-01 (Mac epoch) and 1970-01-01
	private static final long MAC_EPOCH_OFFSET = 2082844800L;

	private final String macName;
	private final File file;

	/**
	 * @param macName name of the file on the Macintosh
	 * @param file the file to write
	 */
	public MacFileWriter(String macName, File file) {
		this.macName = macName;
		this.file = file;
	}

	/**
	 * Writes the file.
	 * @param dataFork data fork content
	 * @param resourceFork resource fork content
	 * @param type file type, four characters packed into an int
	 * @param creator file creator, four characters packed into an int
	 * @param finderFlags finder flags
	 */
	public void write(byte[] dataFork, byte[] resourceFork, int type, int creator, short finderFlags) throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		byte[] name = macName.getBytes("ISO-8859-1");
		int nameLength = Math.min(name.length, 63);
		header[1] = (byte) nameLength;
		System.arraycopy(name, 0, header, 2, nameLength);
		putInt(header, 65, type);
		putInt(header, 69, creator);
		header[73] = (byte) (finderFlags >> 8);
		putInt(header, 83, dataFork.length);
		putInt(header, 87, resourceFork.length);
		int now = (int) (System.currentTimeMillis() / 1000L + MAC_EPOCH_OFFSET);
		putInt(header, 91, now);
		putInt(header, 95, now);
		header[101] = (byte) finderFlags;
		header[122] = (byte) 129;
		header[123] = (byte) 129;
		int crc = crc16(header, 124);
		header[124] = (byte) (crc >> 8);
		header[125] = (byte) crc;

		OutputStream out = new FileOutputStream(file);
		try {
			out.write(header);
			writeFork(out, dataFork);
			writeFork(out, resourceFork);
		} finally {
			out.close();
		}
	}

	private static void writeFork(OutputStream out, byte[] fork) throws IOException {
		out.write(fork);
		int rest = fork.length % HEADER_SIZE;
		if (rest != 0)
			out.write(new byte[HEADER_SIZE - rest]);
	}

	private static void putInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	// CRC-16/CCITT (XMODEM) over the first bytes of the header
	private static int crc16(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}
}
