/*
 * Carries a position event plus optional media details. Each constructor fills a different subset
 * of fields and leaves the rest at zero, false or null, so a reader must know which constructor
 * built the event before trusting a getter.
 */
package renvelia.draw;

import java.net.URL;

public class MediaEvent extends PositionEvent {
	int width,height;
	boolean cached;
	String name,label;
	URL url;
	
	public MediaEvent (Object source, int x,int y,int width,int height, boolean onServer_mainThread) {
		super(source,x,y);
		this.width=width;
		this.height=height;
		// The last constructor argument is stored as the flag that isCached reports.
		this.cached=onServer_mainThread;
	}

	public MediaEvent (Object source, int x,int y,int width,int height,String name,String viz_resource) {
		super(source,x,y);
		this.width=width;
		this.height=height;
		this.name=name;
		this.label=viz_resource;
	}

	public MediaEvent (Object source, int posX, int posY, URL url) {
		super(source,posX,posY);
		this.url=url;
	}

	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public boolean isCached() {
		return cached;
	}
	public String getName() {
		return name;
	}
	public String getLabel() {
		return label;
	}
	public URL getUrl() {
		return url;
	}

}
