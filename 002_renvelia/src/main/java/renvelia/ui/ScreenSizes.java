/*
 * Static helpers for window sizing that compare candidate sizes with the default screen's bounds,
 * a fixed list of preset sizes and the Scene size limits.
 */
package renvelia.ui;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import renvelia.activation.Config;
import renvelia.export2.Scene;
import lorrodor.common.util.PlatformInfo;

public class ScreenSizes {

	/**
	 * Uses the bounds of the default screen device only, truncating the double width and height to
	 * int.
	 */
	public static Dimension getScreenSize() {
		Dimension dimension = null;
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice screenDevice = graphicsEnvironment
				.getDefaultScreenDevice();
		GraphicsConfiguration graphicsConfiguration = screenDevice
				.getDefaultConfiguration();
		double width = graphicsConfiguration.getBounds().getWidth();
		double height = graphicsConfiguration.getBounds().getHeight();

		dimension = new Dimension((int) width, (int) height);
		return dimension;
	}

	/**
	 * Returns the shared defaultSize instance itself, so changing the result changes it for every
	 * caller.
	 */
	public static Dimension getDefaultSize() {
		return defaultSize;
	}
	/**
	 * Falls back to 1 by 1 unless Config reports edition 2, which takes Scene.DEFAULT_SIZE.
	 */
	public static Dimension getFrameSize(){
		Dimension frameSize = fallbackSize;
		if(Config.getEdition()==2)
				frameSize=Scene.DEFAULT_SIZE;
		return frameSize;
	}
	/**
	 * True only when the platform is neither Mac nor Linux.
	 */
	public static boolean isStandardLayout() {
		if (!PlatformInfo.isMac() && !PlatformInfo.isLinux())
			return true;
		else
			return false;
	}
	/**
	 * Requires an exact preset as well as a fit: 1024x768 on a 1280x1024 screen passes, while
	 * 1000x700 fails despite fitting.
	 */
	public static boolean fitsScreen(Dimension dimension){
		Dimension screenDimension=getScreenSize();
		boolean fits=((dimension.width<=screenDimension.width)
				&&(dimension.height<=screenDimension.height)&&(isPresetSize(dimension)));
		return fits;
	}
	public static boolean isPresetSize(Dimension dimension){
		boolean loopFlag=CommonUtils.loopFlag;
		for(int i=0;i<presetSizes.length;i++) {
			boolean equals=presetSizes[i].equals(dimension);
			if(loopFlag)
				return equals;
			if(equals)
				return true;
		}
		return false;
	}

	/**
	 * Same bounds test as fitsScreen, without the preset requirement.
	 */
	public static boolean fitsScreenSize(Dimension dimension) {
		Dimension screenDimension = getScreenSize();
		return (dimension.width <= screenDimension.width) &&
			(dimension.height <= screenDimension.height);
		
	}
	/**
	 * Checks the width only, against Scene.DEFAULT_SIZE.
	 */
	public static boolean isWideEnough(Dimension dim) {
		return dim.width >= Scene.DEFAULT_SIZE.width;
	}
	public static boolean isAtLeastMinimum(Dimension dimension){
		return ((dimension.width>=Scene.TINY_SIZE.width)
				&&(dimension.height>=Scene.TINY_SIZE.height));
	}
	
	private static final Dimension presetSizes[] = {
		new Dimension(640, 480),
		new Dimension(800, 600),
		new Dimension(1024, 768),
		new Dimension(1280, 1024),
		new Dimension(1600, 1200) };
	private static Dimension defaultSize = new Dimension(640, 480);
	private static Dimension fallbackSize = new Dimension(1, 1);
}
