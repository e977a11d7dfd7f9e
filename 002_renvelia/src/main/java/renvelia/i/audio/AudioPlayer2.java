/*
 * Plays audio through Java Sound in three ways: whole files or URLs loaded into a Clip, a
 * SoundClip's stream pushed through a SourceDataLine one chunk at a time, and a SoundClip
 * resampled through AudioOutput to a rate picked from a quality setting. One lazily created
 * instance holds the line, the current stream and the stopped flag. The playSource loop reads that
 * flag, and stop and stopAndRelease set it. Pause and resume go to an AudioBackend chosen by
 * platform. abort closes the line and clears the OperationRunner busy flag, and is where stop,
 * stopAndRelease and failed playback all end.
 */
package renvelia.i.audio;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import renvelia.audio2.OperationRunner;
import renvelia.audio2.SoundClip;
import renvelia.ui.FrameHolder;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;

/**
 * Audio player built on AudioInputStream and SourceDataLine.
 */
public class AudioPlayer2 implements LineListener {

	private final static Logger log = LogManager.getLogger(decode(""));
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static AudioPlayer2 instance = null;
	
	private SourceDataLine line;
	
	private static final String[] labels = new String[] { "wav", "au" };
	
	private AudioBackend backend;
	
	private AudioInputStream stream;
	/**
	 * Set false once the line starts in playSource and true by stop and stopAndRelease. The read
	 * and write loops check it, and volatile makes a change made on another thread visible to the
	 * loop.
	 */
	private volatile boolean stopped;
	
	private AudioPlayer2() {
		line = null;
		stopped = true;
		
		// Windows and Linux get PrimaryBackend, Mac gets AlternateBackend, and any other platform
		// gets FallbackBackend.
		if (PlatformInfo.isWindows() || PlatformInfo.isLinux()) {
			System.out.println(decode(""));
			backend = new PrimaryBackend();
		} 
		
		else if (PlatformInfo.isMac()) {
			System.out.println(decode(""));
			backend = new AlternateBackend();
		} 
		
		else {
			System.out.println(decode(""));
			backend = new FallbackBackend();
		}
	}
	
	public static AudioPlayer2 getInstance() { 
		if (instance == null) {
			instance = new AudioPlayer2();
		} 
		
		return instance;
	}

	/**
	 * Clip class object, loaded on first use by playUrl or playFile and cached for later calls.
	 */
	static Class clipClass;
	
	/**
	 * Plays a file from given URL as audio.
	 * @param url The location of the file to play.
	 */
	public void playUrl(URL url) { 
		AudioInputStream audioInputStream;
		Clip clip;

		try {
			audioInputStream = AudioSystem.getAudioInputStream(url);
			AudioFormat format = audioInputStream.getFormat();
			// The buffer size given to the line info is the whole stream in bytes, frame count
			// times frame size; for example, 44100 frames of 4 bytes each is 176400 bytes.
			DataLine.Info info =
				new DataLine.Info((clipClass == null ? (clipClass = loadClass("javax.sound.sampled.Clip")) : clipClass), format,
						(int)audioInputStream.getFrameLength() * format.getFrameSize());
			clip = (Clip) AudioSystem.getLine(info);
			clip.open(audioInputStream);
			clip.setFramePosition(0);
			clip.start();
		} 
		
		catch (Exception e) { 
			// A failure to read, open or start is printed, and the call returns without playing.
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays a file from the given path in the local file system.
	 * @param path The path to the file to play.
	 */
	public void playFile(String path) {
		AudioInputStream audioInputStream;
		Clip clip;

		try {
			// Same steps as playUrl, reading from a local file instead of a URL.
			audioInputStream = AudioSystem.getAudioInputStream(new File(path));
			AudioFormat format = audioInputStream.getFormat();
			DataLine.Info info =
				new DataLine.Info((clipClass == null ? (clipClass = loadClass("javax.sound.sampled.Clip")) : clipClass), format,
						(int)audioInputStream.getFrameLength() * format.getFrameSize());
			clip = (Clip)AudioSystem.getLine(info);
			clip.open(audioInputStream);
			clip.setFramePosition(0);
			clip.start();
		}
		
		catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * SourceDataLine class object, cached by playSource the same way clipClass is.
	 */
	static Class lineClass;
	
	/**
	 * Plays a sound source as audio.
	 * @param clip The clip to play.
	 */
	public void playSource(SoundClip clip) {
		
		log.debug(decode(""));
		// Nothing is played unless a MIDI sequencer was detected; the first call here may run
		// detection and show its warning.
		if (MidiSupport.isMidiAvailable()) {
			
			stream = null;
			AudioFormat format = null;
			
			try {
				stream = clip.openStream();
			} 
			
			catch (Exception e) {
				
				// A stream that cannot be opened is reported, and playback ends through abort,
				// which also clears the busy flag.
				QExceptionManager.getInstance().handle(e);
				abort(decode(""));
				return;
			}
	
	
			// Unsigned 16-bit PCM is converted through AudioOutput before playing. The converted
			// stream replaces stream, and reset is called right after taking it.
			if (stream.getFormat().getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED) &&
		    	stream.getFormat().getSampleSizeInBits() == 16) {
		    	
		    	log.debug(decode(""));
		    	AudioOutput.setStream(stream);
		    	AudioOutput.convert();
		    	stream = AudioOutput.getOutputStream();
		    	AudioOutput.reset();
		    }
		
			try {
				log.debug(decode(""));
				
				DataLine.Info info = new DataLine.Info((lineClass == null ? (lineClass = loadClass("javax.sound.sampled.SourceDataLine")) : lineClass), stream.getFormat());
				
				log.debug(decode(""));
				
				line = (SourceDataLine) AudioSystem.getLine(info);
			} 
		
			catch (Exception e){	
				abort(decode(""));
				return;
			} 
		
			try {
				
				// A line handed back already open is closed first, so that it can be opened again
				// with this stream's format.
				if(line.isOpen()) {
					
					log.debug(decode(""));
					line.close();
				}
			
				log.debug(decode(""));
				line.open(stream.getFormat());
			} 
			
			catch (Exception e){
				// fail goes through abort, so the line is closed and the busy flag cleared before
				// returning.
				fail();
				return;
			}
	
			line.addLineListener(this);
			try {		
				log.debug(decode(""));
				line.start();
				stopped = false;
	
		    	// Each read fills at most the line's own buffer size.
		    	byte[] bytes = new byte[line.getBufferSize()];
		    	int numBytesRead = 0;
		    	int numBytesRemaining;
			    int numBytesWritten;
		    	
				log.debug(decode("") + line.getBufferSize() + decode("") + ((int)stream.getFrameLength() * stream.getFormat().getFrameSize()));
			    // Ends at end of stream, when read returns -1, or once stopped is set, or once
			    // stopAndRelease has set stream to null. A read of 0 bytes just loops again.
			    while ( (stream != null) && (!stopped) && (numBytesRead = stream.read(bytes, 0, bytes.length)) >= 0) {
			    		
					numBytesRemaining = numBytesRead;
					numBytesWritten = 0;
					
					// write can accept fewer bytes than offered, so the rest is sent from the new
					// offset. For example, reading 4096 bytes and writing 2048 leaves offset 2048
					// and 2048 bytes for the next write.
					while (numBytesRemaining > 0) {
						if (stopped)
							break;
						//write() method of line blocks...
						int written = line.write(bytes, numBytesWritten, numBytesRemaining);
						numBytesWritten += written;
						
						//Ensures I don't go out of bounds of the buffer.
						numBytesRemaining -= written;
					} 
				} 
			  	
			    // Waits until the queued data has played out, so the line is not stopped with
			    // audio still buffered.
			    line.drain();
			    
			    // release the line unless playback was stopped
			    if (!stopped) {
			    		stopAndRelease();
			    }
			    
			} 
			
			catch (Exception exp){
				// playback errors are ignored
			}
		} 
	}

	

	/**
	 * Starts the take through the backend once the countdown before recording is over.
	 */
	public void halt() {
		// Only forwards to backend.resume; this player's own line is not touched.
		backend.resume();
	}
	
	public File getCurrentFile() {
		return backend.getFile();
	}
	
	/**
	 * Synchronized on this player; forwards to backend.pause.
	 */
	public synchronized void pausePlayback() {
		backend.pause();
	}
	
	/**
	 * Returns whether the backend is running.
	 */
	public boolean isAvailable() {
		return backend.isRunning();
	}
	
	public void fail(){
		abort(decode(""));
	}
	
	/**
	 * Stops and flushes an active line, and closes it if it is open. A non-empty reason is shown
	 * in a warning dialog. An empty reason, as passed by stop and stopAndRelease, closes the line
	 * with no dialog. Both paths set the OperationRunner busy flag to false.
	 */
	public void abort(String pReason) {
		
		// close the audio line as needed
		if (line != null) {
			//Stop any sound that may be playing.
			if (line.isActive()) {
				log.debug(decode(""));
			
				line.stop();
				line.flush();
			}
		
			log.debug(decode(""));
			if (line.isOpen()) {
				line.close();
			}
		
			//Close the SourceDataLine.
			log.debug(decode(""));
			// Checked again before closing, so a line already closed above is not closed a second
			// time.
			if (line.isOpen()) {
				log.debug(decode(""));
				line.close();
			} 
		}
		
		if(pReason != null && pReason.length() != 0) {
			// The reason is appended to a prefix, and the whole string is then looked up as a
			// localization key.
			String msg = decode("") + pReason;
			String caption = Localizer.getInstance().getString(decode(""));
			JOptionPane.showMessageDialog(FrameHolder.getFrame(), 
				Localizer.getInstance().getString(msg), caption, JOptionPane.WARNING_MESSAGE);
			
			OperationRunner.setBusy(false);
			return;
		}
		
		if(pReason.length() != 0) {
			String msg = decode("");
			String caption = Localizer.getInstance().getString(decode(""));
			JOptionPane.showMessageDialog(FrameHolder.getFrame(), 
				Localizer.getInstance().getString(msg), caption, JOptionPane.WARNING_MESSAGE);
		}
		
		// Reached for an empty reason; the dialog path above clears the same flag and returns
		// early.
		OperationRunner.setBusy(false);
	}
	
	public void update(LineEvent event) {
		if (event.getType() == LineEvent.Type.STOP){
		}
	}
	
	public void stop(){
		System.out.println(decode(""));
		// Setting the flag first makes the playSource loop exit once its current read or write
		// returns. abort then closes the line without a dialog.
		stopped = true;
		abort("");
	}
	
	/**
	 * Stops and flushes the line when it is active or running. It then closes the current stream
	 * and sets it to null, which ends the read loop, and closes the line through abort with no
	 * dialog. The stream is closed only when a line exists.
	 */
	public void stopAndRelease() {
    	try {
			if (line != null) {
		    	if (line.isActive() || line.isRunning()) {
		    		log.debug(decode(""));
		    		line.stop();
		    		line.flush();
		    	} 
		        
	            if (stream != null) {
	            	stream.close();
	            	stream = null;
	            }
			}	
			
            stopped = true;
            abort("");
		} 
    	
    	catch (IOException exp) {
			// A failure to close the stream is only printed; setting stopped and calling abort are
			// then skipped.
			exp.printStackTrace(System.out);
		}
	}
	
	public static String[] getNames() {
		// Returns the shared array itself, so a change made by one caller is seen by every later
		// caller.
		return labels;
	}	
	
	/**
	 * Resamples the clip's audio and hands the result to the clip.
	 * Returns false when the clip's mode is 0 or its stream cannot be opened.
	 * @param line The clip to resample.
	 * @param setting The quality setting that selects the target rate.
	 * @return true when the clip was processed.
	 */
	public boolean playResampled(SoundClip line, int setting) {
		// Within this method, line is the SoundClip parameter, not the SourceDataLine field. A
		// clip in mode 0 is left untouched.
		if (line.getMode() == 0) {
			return false;
		}
		
		AudioInputStream originalStream;
	
		try {
			originalStream = line.openStream();	
		} 
		
		catch (Exception e) {
			QExceptionManager.getInstance().handle(e);
			return false;
		}
	
		AudioFormat format = AudioOutput.getFormat(originalStream);
		log.debug(decode("") + format);
		
		AudioInputStream resampledStream = null;
		
		float newRate = 0f;
		
		// determine a better matching rate
		switch (setting) {
		// Setting 1 caps the rate at medium. A source at or above medium gets medium, one between
		// low and medium gets the nearer of the two, with ties going to low, and anything lower
		// gets low. For example, with low at 8000 and medium at 16000, a 13000 Hz source is 5000
		// above low and 3000 below medium, so medium is picked.
		case 1:
			if (format.getSampleRate() >= AudioOutput.mediumFormat.getSampleRate()) {
				newRate = AudioOutput.mediumFormat.getSampleRate();
			}
			
			else if (format.getSampleRate() >= AudioOutput.lowFormat.getSampleRate()) {
				newRate = ((format.getSampleRate() - AudioOutput.lowFormat.getSampleRate()) > (AudioOutput.mediumFormat.getSampleRate() - format.getSampleRate()) ? 
					AudioOutput.mediumFormat.getSampleRate() : AudioOutput.lowFormat.getSampleRate());
			}
			
			else {
				newRate = AudioOutput.lowFormat.getSampleRate();
			}
			
			break;
			
		// Setting 2 works the same way with high as the cap, picking the nearer neighbour between
		// high and medium or between medium and low.
		case 2:
			if (format.getSampleRate() >= AudioOutput.highFormat.getSampleRate()) {
				newRate = AudioOutput.highFormat.getSampleRate();
			}
			
			else if (format.getSampleRate() >= AudioOutput.mediumFormat.getSampleRate()) {
				newRate = (((format.getSampleRate() - AudioOutput.mediumFormat.getSampleRate()) > (AudioOutput.highFormat.getSampleRate() - format.getSampleRate())) ? 
					AudioOutput.highFormat.getSampleRate() : AudioOutput.mediumFormat.getSampleRate());
			}
			
			else if (format.getSampleRate() >= AudioOutput.lowFormat.getSampleRate()) {
				newRate = (((format.getSampleRate() - AudioOutput.lowFormat.getSampleRate()) > (AudioOutput.mediumFormat.getSampleRate() - format.getSampleRate())) ? 
					AudioOutput.mediumFormat.getSampleRate() : AudioOutput.lowFormat.getSampleRate());				
			}
			
			else {
				newRate = AudioOutput.lowFormat.getSampleRate();
			}
			
			break;
			
		// Setting 0, and any unlisted setting, uses low when the source is at or above it.
		// Otherwise newRate stays 0 and low is filled in below, so this branch always ends on low.
		case 0:
			
		default:
			if (format.getSampleRate() >= AudioOutput.lowFormat.getSampleRate()) {
				newRate = AudioOutput.lowFormat.getSampleRate();
			}  
		}
	
		// Only the default branch can leave newRate at 0 here.
		if (newRate == 0f) {
			newRate = AudioOutput.lowFormat.getSampleRate();
		}
		
		AudioOutput.setStream(originalStream);
		AudioOutput.convert();
	
		AudioFormat outfile = AudioOutput.getOutputFormat();
		log.debug(decode("") + outfile);
		// Keeps the converted encoding, sample size, channel count and byte order, but sets both
		// sample rate and frame rate to newRate. Frame size is bytes per sample times channels;
		// for example, 16-bit stereo gives 2 × 2 = 4 bytes.
		AudioFormat newFormat = new AudioFormat(
			outfile.getEncoding(), newRate, 
			outfile.getSampleSizeInBits(), outfile.getChannels(), 
			(outfile.getSampleSizeInBits()/8) * outfile.getChannels(), 
			newRate, outfile.isBigEndian());
		
		// if the requested rate is the same as the file's, skip resampling
		if (newRate != format.getSampleRate()) {
	
			log.debug(decode(""));
			
			try {
				// A resampling failure is only printed, and the steps below still run.
				AudioOutput.resample(newFormat);
			} 
			
			catch (Exception exp) {
				exp.printStackTrace(System.out);
			}
			
		}
	
		log.debug(decode("") + newFormat);
		
		// The clip gets the new format first, then AudioOutput applies its result to it, and reset
		// is called last, as in playSource.
		line.setOutputFormat(newFormat);
		AudioOutput.applyTo(line);
		AudioOutput.reset();
		
		return true;
	}
	
	/**
	 * Returns true only for a file that exists, that Java Sound can read, and whose encoding is
	 * signed or unsigned PCM. A missing file, an unreadable one (its error is printed) or any
	 * other encoding gives false.
	 */
	public boolean isSupportedFile(String path) {
		boolean isSupported = true;
		
		File file = new File(path);
		AudioInputStream stream = null;
		AudioFormat format;
		boolean isPCM;
		
		if (file.exists()) {
			try {
				stream = AudioSystem.getAudioInputStream(file);
				format = stream.getFormat();
				isPCM = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) || format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED);
				return isPCM;
			} 
			
			catch (Exception exp) {
				isSupported = false;
				exp.printStackTrace(System.out);
			}
		} 
		
		else {
			isSupported = false;
		}
		
		return isSupported;
	}
	
	public AudioBackend getBackend() {
		return backend;
	}
	
	/**
	 * Loads a class by name, turning ClassNotFoundException into a NoClassDefFoundError that keeps
	 * the original exception as its cause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}
	
	// XOR-masks the characters with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 16;
				break;
			default:
				key = 102;
				break;
			}
			// XOR with the same key undoes itself, so decoding a string twice returns it
			// unchanged.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
