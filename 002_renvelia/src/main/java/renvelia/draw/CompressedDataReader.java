package renvelia.draw;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import lorrodor.common.app.ItemStore;
import lorrodor.common.exception.QExceptionManager;

/**
 * CompressedDataReader reads chunked data from a stream, usually in a
 * background thread, and reports the loaded length to its page buffer. Each
 * chunk starts with a five byte header: one leading byte followed by a 32 bit
 * big endian length that includes the header. Compressed command data is
 * parsed with {@link #parse(byte[])}.
 */
public class CompressedDataReader implements Runnable {
	/** The data type handled by this reader */
	final static int TYPE_COMPRESSED = 1;

	/** Input data reader */
	DataInputStream input;
	/** Current position */
	int position;
	/** End of buffer */
	int end;
	/** Data to parse */
	byte[] data;
	/** The buffer notified as data is loaded */
	PageBuffer listener;
	/** True if processing compressed data in a thread */
	boolean running;

	public int getType() {
		return TYPE_COMPRESSED;
	}

	public boolean isRunning() {
		return running;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Loads the data from the given URL: the first chunk holds the compressed
	 * commands, parsed here; the remaining chunks are read in a thread.
	 * 
	 * @param url
	 *            the source URL
	 */
	public SceneNode load(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		end = connection.getContentLength();
		input = new DataInputStream(connection.getInputStream());
		data = new byte[end];
		listener = new TileDecoder(new ItemStore(null));
		listener.setData(data);
		readFully(0, 5);
		position = ((data[1] & 255) << 24) | ((data[2] & 255) << 16)
				| ((data[3] & 255) << 8) | (data[4] & 255);
		readFully(5, position - 5);
		listener.setLength(position);
		SceneNode node = parse(Arrays.copyOfRange(data, 5, position));
		running = true;
		new Thread(this).start();
		return node;
	}

	/**
	 * Gets the current loading progress
	 * 
	 * @return returns the current loading progress
	 */
	public float getProgress() {
		float progress = 0;
		if (listener != null)
			progress = ((TileDecoder) listener).getProgress();
		return progress;
	}

	/**
	 * Method called by the thread in order to reads the data.
	 */
	public void run() {
		try {
			for (;;) {
				if (position < end) {
					// read chunk header - one leading byte followed by a 32
					// bit big endian length that includes the header
					if (position < 0 || data.length - position < 5)
						throw new IOException("Chunk header exceeds buffer");
					readFully(position, 5);
					int length = ((data[position + 1] & 255) << 24)
							| ((data[position + 2] & 255) << 16)
							| ((data[position + 3] & 255) << 8)
							| (data[position + 4] & 255);
					length -= 5;
					position += 5;

					// read data
					if (length < 0 || length > data.length - position)
						throw new IOException("Invalid chunk length");
					readFully(position, length);
					position += length;
					listener.setLength(position);
				} else {
					input.close();
					break;
				}
			}
		} catch (IOException io) {
			QExceptionManager.getInstance().handle(io);
		}
		running = false;
	}

	/**
	 * Reads exactly the given number of bytes into the data buffer.
	 */
	private void readFully(int offset, int length) throws IOException {
		int bytes = 0;
		while (length - bytes > 0) {
			int count = input.read(data, offset + bytes, length - bytes);
			if (count < 0)
				throw new EOFException();
			bytes += count;
		}
	}

	/**
	 * Called to parse the data.
	 */
	public SceneNode parse(byte[] newData) {
		SceneNode node = null;
		DataInputStream parserInput = new DataInputStream(
				new InflaterInputStream(new ByteArrayInputStream(newData, 0,
						newData.length)));
		try {
			CommandParser parser = new CommandParser(parserInput, listener);
			parser.parseCommands();
			node = parser.getCurrent();
		} catch (IOException io) {
			QExceptionManager.getInstance().handle(io);
		}

		return node;
	}

	/** Releases the reader from the buffer listener */
	public void release() {
		data = null;
		listener.setData(new byte[2]);
		listener.clearCache();
		listener = null;
	}
}
