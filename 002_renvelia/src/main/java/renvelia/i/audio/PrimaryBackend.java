package renvelia.i.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import lorrodor.common.resource.SvgSource;

/**
 * Records from the capture line of Java Sound into a raw file in AudioOutput.FORMAT:
 * open prepares the line and a new file, resume starts or goes on with the take,
 * pause ends it with the file complete, stop also closes the line.
 */
public class PrimaryBackend implements AudioBackend, Runnable {

	private TargetDataLine line;
	private File file;
	private OutputStream out;
	private Thread worker;
	private volatile boolean running;

	public File getFile() {
		return file;
	}

	public void open() throws Exception {
		stop();
		line = AudioSystem.getTargetDataLine(getFormat());
		line.open(getFormat());
		// a device may queue sound from its opening on until it is first started: what it holds
		// when a take begins or goes on is dropped
		line.start();
		line.stop();
		file = File.createTempFile("take", ".raw");
		file.deleteOnExit();
		out = new FileOutputStream(file);
	}

	public synchronized void resume() {
		if (line == null || running) {
			return;
		}
		running = true;
		line.flush();
		line.start();
		worker = new Thread(this, "AudioBackend");
		worker.start();
	}

	public void run() {
		int frame = getFormat().getFrameSize();
		byte[] buf = new byte[Math.max(frame, line.getBufferSize() / 4 / frame * frame)];
		try {
			while (running) {
				int n = line.read(buf, 0, buf.length);
				if (n > 0) {
					out.write(buf, 0, n);
				}
			}
		} catch (IOException e) {
			running = false;
		}
	}

	public synchronized void pause() {
		if (!running) {
			return;
		}
		running = false;
		line.stop();
		try {
			worker.join();
			out.flush();
		} catch (Exception e) {
			// the take ends with what was written
		}
	}

	public synchronized void stop() {
		pause();
		if (line != null) {
			line.close();
			line = null;
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// nothing more is written
			}
			out = null;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public AudioFormat getFormat() {
		return AudioOutput.FORMAT;
	}

	public SvgSource getSource() {
		return file == null ? null : new SvgSource(null, null, file, file.getName());
	}

	public void release() {
		stop();
		if (file != null) {
			file.delete();
			file = null;
		}
	}
}
