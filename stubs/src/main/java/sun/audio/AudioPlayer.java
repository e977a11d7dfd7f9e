/*
 * A small replacement for sun.audio.AudioPlayer, which is gone from the JDK and no registry
 * serves, written for this project's callers: plays each started stream on its own thread
 * through javax.sound.sampled until it ends or is stopped. A stream with a known header
 * (AU, WAV, AIFF) plays in its own format; any other is taken as raw 8 kHz mono mu-law.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	private static final AudioFormat RAW_FORMAT = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);

	private final Map<InputStream, Playback> playing = new IdentityHashMap<InputStream, Playback>();

	private AudioPlayer() {
	}

	/** Starts playing the stream. Nothing is read when the machine has no audio output. */
	public synchronized void start(InputStream in) {
		if (in == null || playing.containsKey(in)) return;
		Playback p = new Playback(in);
		playing.put(in, p);
		p.start();
	}

	/** Stops playing the stream; the stream itself is not closed. */
	public synchronized void stop(InputStream in) {
		Playback p = playing.remove(in);
		if (p != null) p.halt();
	}

	private synchronized void finished(Playback p) {
		if (playing.get(p.source) == p) playing.remove(p.source);
	}

	private class Playback extends Thread {

		final InputStream source;

		private volatile boolean stopped;

		private SourceDataLine line;

		Playback(InputStream source) {
			super("AudioPlayer");
			setDaemon(true);
			this.source = source;
		}

		void halt() {
			stopped = true;
			SourceDataLine l = line;
			if (l != null) {
				l.stop();
				l.flush();
			}
		}

		public void run() {
			try {
				if (!AudioSystem.isLineSupported(new Line.Info(SourceDataLine.class))) return;
				InputStream in = new BufferedInputStream(source);
				AudioInputStream audio;
				try {
					audio = AudioSystem.getAudioInputStream(in);
				} catch (UnsupportedAudioFileException e) {
					audio = new AudioInputStream(in, RAW_FORMAT, AudioSystem.NOT_SPECIFIED);
				}
				AudioFormat f = audio.getFormat();
				if (f.getEncoding() != AudioFormat.Encoding.PCM_SIGNED && f.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED) {
					AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
					audio = AudioSystem.getAudioInputStream(pcm, audio);
					f = pcm;
				}
				line = AudioSystem.getSourceDataLine(f);
				line.open(f);
				if (stopped) return;
				line.start();
				byte[] buf = new byte[Math.max(f.getFrameSize(), 1) * 1024];
				int n;
				while (!stopped && (n = audio.read(buf, 0, buf.length)) > 0) {
					line.write(buf, 0, n);
				}
				if (!stopped) line.drain();
			} catch (IOException e) {
				// the stream ended badly: playback stops
			} catch (Exception e) {
				// no usable audio line: nothing is played
			} finally {
				if (line != null) line.close();
				finished(this);
			}
		}
	}
}
