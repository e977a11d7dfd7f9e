package renvelia.i.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import renvelia.audio2.SoundClip;

/**
 * The audio formats of the program and the work done on a clip's sound: conversion to signed
 * PCM, resampling to the rate of a quality setting, playback, and saving to a sound file.
 * The stream worked on is set with setStream and cleared with reset.
 */
public class AudioOutput {

	/** The format recorded takes are written in and raw clips are read in. */
	public static final AudioFormat FORMAT = new AudioFormat(22050f, 16, 1, true, false);

	/** The formats of the quality settings 0 (low), 1 (medium) and 2 (high). */
	public static final AudioFormat lowFormat = new AudioFormat(11025f, 16, 1, true, false);
	public static final AudioFormat mediumFormat = new AudioFormat(22050f, 16, 1, true, false);
	public static final AudioFormat highFormat = new AudioFormat(44100f, 16, 1, true, false);

	/** The file type a clip's decoded sound is kept in: the published movie streams it (Mp3FileWriter writes it). */
	public static final AudioFileFormat.Type MP3 = new AudioFileFormat.Type("MP3", "mp3");

	/**
	 * The index in this array is the quality setting, so formatFrame and parseType turn a setting
	 * into its name and back again.
	 */
	private static final String[] FRAME_NAMES = { "low", "medium", "high" };

	/**
	 * setStream makes input and output the same stream. convert and resample replace only output,
	 * and play reads input.
	 */
	private static AudioInputStream input;
	private static AudioInputStream output;
	private static File sourceFile;

	public static AudioFormat getFormat(AudioInputStream stream) {
		return stream.getFormat();
	}

	public static void setStream(AudioInputStream stream) {
		input = stream;
		output = stream;
	}

	/** Converts the stream set to signed 16-bit little-endian PCM at its own rate. */
	public static void convert() {
		AudioFormat f = input.getFormat();
		AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
		// When the stream already matches, it is used as it is. Otherwise Java Sound converts it
		// and keeps the rate and channel count.
		output = f.matches(pcm) ? input : AudioSystem.getAudioInputStream(pcm, input);
	}

	public static AudioInputStream getOutputStream() {
		return output;
	}

	public static AudioFormat getOutputFormat() {
		return output.getFormat();
	}

	/** Resamples the converted stream to the rate of the given format. */
	public static void resample(AudioFormat format) throws IOException {
		// This reads output, so a call to convert made earlier decides what gets resampled.
		AudioInputStream resampled = AudioSystem.getAudioInputStream(format, output);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = resampled.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		// The frame count comes from the bytes buffered. At 44100 Hz, 16-bit mono, a frame is 2
		// bytes, so 88200 bytes make 44100 frames, one second.
		output = new AudioInputStream(new ByteArrayInputStream(bytes.toByteArray()), format,
			bytes.size() / format.getFrameSize());
	}

	/** Hands the converted stream to the clip as its decoded sound, an MP3 file. */
	public static void applyTo(SoundClip clip) {
		clip.writeToSource(output, MP3, MP3.getExtension());
	}

	/** Plays the stream set; it is read whole before this returns. */
	public static void play() throws Exception {
		Clip clip = AudioSystem.getClip();
		// Closing the line on STOP frees each clip once its playback ends, because nothing else
		// keeps a reference to it.
		clip.addLineListener(event -> {
			if (event.getType() == LineEvent.Type.STOP) {
				event.getLine().close();
			}
		});
		// The original input is played, not the converted or resampled output.
		clip.open(input);
		clip.start();
	}

	public static void setSourceFile(File file) {
		sourceFile = file;
	}

	public static void reset() {
		// sourceFile is not cleared here.
		input = null;
		output = null;
	}

	public static void saveDefault(SoundClip clip, String path) throws IOException {
		save(clip, AudioFileFormat.Type.WAVE, path);
	}

	public static void saveAlternative(SoundClip clip, String path) throws IOException {
		save(clip, AudioFileFormat.Type.AU, path);
	}

	private static void save(SoundClip clip, AudioFileFormat.Type type, String path) throws IOException {
		// A null clip, or a clip without a stream, writes nothing and creates no file.
		AudioInputStream stream = clip == null ? null : clip.openStream();
		if (stream == null) {
			return;
		}
		try {
			AudioSystem.write(stream, type, new File(path));
		} finally {
			stream.close();
		}
	}

	/** The name a quality setting is saved under. */
	public static String formatFrame(int frame) {
		// A setting outside 0 to 2 is saved as "low".
		return FRAME_NAMES[frame >= 0 && frame < FRAME_NAMES.length ? frame : 0];
	}

	/** The quality setting a name stands for, or -1 when it names none. */
	public static int parseType(String name) {
		for (int i = 0; i < FRAME_NAMES.length; i++) {
			if (FRAME_NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The quality setting a name stands for; the low one when it names none. */
	public static int fromString(String name) {
		// The -1 for an unknown name is raised to 0.
		return Math.max(parseType(name), 0);
	}
}
