package renvelia.audio.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ring buffer between the download of a sound stream and its playback: the decoder writes
 * mu-law samples into it through its output stream while sun.audio.AudioPlayer plays them from
 * its input stream. A negative value marks the end of the stream, -2 a stream cut short.
 * Reading waits, while the buffer runs empty, until it is filled up to READY_PERCENT again.
 */
public class Player {

	/** Guards that stay false while the buffer runs as it should. */
	static boolean flag = false;
	static boolean stopFlag = false;

	static final int READY_PERCENT = 90;

	static int capacity;
	/**
	 * The positions count samples written and read and are never wrapped. The slot index is pos %
	 * capacity, and writePos - readPos is the number of samples not played yet.
	 */
	static volatile long writePos = 0;
	static volatile long readPos = 0;
	private static Player current;

	int[] data;
	boolean underrun = false;
	private boolean buffering = true;
	private boolean ended = false;
	private boolean failed = false;
	private volatile boolean endOfStream = false;
	private final RingBufferInputStream input;
	private final RingBufferOutputStream output;

	public Player(int size) {
		// Capacity and the positions are static, so a new Player resets the state that every
		// instance shares. current always points to the newest Player.
		capacity = size;
		writePos = 0;
		readPos = 0;
		data = new int[size];
		input = new RingBufferInputStream(this);
		output = new RingBufferOutputStream(this);
		current = this;
	}

	public InputStream getInputStream() {
		return input;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	/** The share of the buffer, in percent, that holds samples not played yet. */
	public static int getFillPercent() {
		// Zero capacity gives 0 instead of dividing by zero. For example, capacity 1000 with 450
		// unplayed samples gives 45.
		return capacity == 0 ? 0 : (int) ((writePos - readPos) * 100 / capacity);
	}

	/** How far the buffering before playback has got, from 0 to 1; 1 while the sound plays. */
	public static float getProgress() {
		if (current == null || !current.buffering) {
			return 1f;
		}
		// For example, a fill of 45 gives 45 / 90 = 0.5.
		return Math.min(1f, getFillPercent() / (float) READY_PERCENT);
	}

	static boolean isOpen(Player p) {
		return !p.ended;
	}

	/** Whether reading may go on: the buffer is filled enough or holds the end of the stream. */
	static boolean isReady(Player p) {
		// last is the newest written sample. A negative value there is the end marker, so reading
		// may go on even below READY_PERCENT.
		long last = writePos - 1;
		return p.endOfStream || getFillPercent() >= READY_PERCENT
			|| (last >= readPos && p.data[(int) (last % capacity)] < 0);
	}

	static void setBuffering(Player p, boolean buffering) {
		p.buffering = buffering;
	}

	static void setEnded(Player p, boolean ended) {
		p.ended = ended;
	}

	/** Called after each sample read: a buffer run empty buffers again unless the stream is complete. */
	static void notifyRead(Player p) {
		// Buffering starts again only once reading has caught up with writing.
		if (writePos == readPos && !p.endOfStream) {
			p.buffering = true;
		}
	}

	/** Ends the input stream: the player reads no more samples. */
	void markEnded() {
		input.setEof(true);
	}

	void setFailed(boolean failed) {
		this.failed = failed;
	}

	/** Whether no more samples will be written than those in the buffer. */
	public void setEndOfStream(boolean endOfStream) {
		this.endOfStream = endOfStream;
	}

	/** Empties the buffer for a new stream. */
	public void reset() {
		writePos = 0;
		readPos = 0;
		underrun = false;
		buffering = true;
		ended = false;
		failed = false;
		endOfStream = false;
		input.setEof(false);
	}
}
