/*
 * Offers MP3 only for signed 16-bit PCM streams and encodes them with a LAME encoder set from the
 * stream's format. It feeds the encoder whole PCM buffers and writes each MP3 chunk it returns to
 * the output. The File variant opens the file and passes it to the stream variant.
 */
package renvelia.i.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Lets AudioSystem.write save signed 16-bit PCM as an AudioOutput.MP3 file, encoded by LAME
 * (jump3r). A Java Sound service: META-INF/services names it.
 */
public class Mp3FileWriter extends AudioFileWriter {

	public AudioFileFormat.Type[] getAudioFileTypes() {
		return new AudioFileFormat.Type[] { AudioOutput.MP3 };
	}

	public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream) {
		AudioFormat format = stream.getFormat();
		boolean pcm = AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()) && format.getSampleSizeInBits() == 16;
		return pcm ? getAudioFileTypes() : new AudioFileFormat.Type[0];
	}

	public int write(AudioInputStream stream, AudioFileFormat.Type type, OutputStream out) throws IOException {
		// isFileTypeSupported relies on getAudioFileTypes(stream), so 8-bit or float input is
		// refused here before an encoder is made.
		if (!isFileTypeSupported(type, stream)) {
			throw new IllegalArgumentException(type + " from " + stream.getFormat());
		}
		AudioFormat format = stream.getFormat();
		LameEncoder encoder = new LameEncoder(format, LameEncoder.BITRATE_AUTO,
			format.getChannels() == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
			LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		int written = 0;
		try {
			int n;
			// Each pass hands the encoder a full buffer, or the shorter rest at the end; a read of
			// 0 bytes ends the loop.
			while ((n = readFully(stream, pcm)) > 0) {
				int m = encoder.encodeBuffer(pcm, 0, n, mp3);
				out.write(mp3, 0, m);
				written += m;
			}
			// Writes out what the encoder still holds once input runs out; the returned count
			// covers MP3 bytes only.
			int m = encoder.encodeFinish(mp3);
			out.write(mp3, 0, m);
			written += m;
		} finally {
			encoder.close();
		}
		return written;
	}

	public int write(AudioInputStream stream, AudioFileFormat.Type type, File out) throws IOException {
		try (OutputStream file = new FileOutputStream(out)) {
			return write(stream, type, file);
		}
	}

	// fills the buffer but at the end of the stream; returns the bytes read
	private static int readFully(InputStream in, byte[] buf) throws IOException {
		int total = 0;
		int n;
		// read returns -1 at the end of the stream, so the loop stops there with what it has.
		while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
			total += n;
		}
		return total;
	}
}
