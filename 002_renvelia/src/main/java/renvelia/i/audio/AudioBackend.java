package renvelia.i.audio;

import java.io.File;

import javax.sound.sampled.AudioFormat;

import lorrodor.common.resource.SvgSource;

/**
 * Interface used to build audio components supported by AudioPlayer2. 
 */
public interface AudioBackend {
	
	/**
	 * Returns the file that is playing.
	 * @return The file playing.
	 */
	public File getFile();
	
	/**
	 * Open the audio backend so that audio playback may be initiated. 
	 * @throws Exception
	 */
	public void open() throws Exception;
	
	/**
	 * Stop playback.
	 */
	public void stop();
	
	/**
	 * Pause playback.
	 */
	public void pause();
	
	/**
	 * Resume playback.
	 */
	public void resume();
	
	/**
	 * Returns whether the backend is running.
	 */
	public boolean isRunning();
	
	/**
	 * Returns the AudioFormat used by the backend.
	 * @return The AudioFormat used by the backend.
	 */
	public AudioFormat getFormat();

	/**
	 * Returns the resource of the file the backend wrote, or null before the first take.
	 */
	public SvgSource getSource();

	/**
	 * Stops the backend and frees its line and file.
	 */
	public void release();
}
