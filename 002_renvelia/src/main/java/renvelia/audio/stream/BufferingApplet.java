/*
 * An applet that streams a sound from a URL built from its "sound" parameter while drawing a
 * buffer fill bar. The constructor creates the worker thread and starts a RepaintThread; init
 * makes the 100 by 10 bar image and starts the worker. run creates a Player constructed with
 * 35000, starts the audio player on its input stream and has a DownloadListener copy the URL's
 * bytes into its output stream. paint colours the bar by Player.getFillPercent.
 */
package renvelia.audio.stream;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;

import sun.audio.AudioPlayer;

public class BufferingApplet extends Applet implements Runnable {
	/**
	 * Static, so it is shared by every instance in the same class loader; stop reads it and needs
	 * run to have set it.
	 */
	static Player buffer=null;
	Thread worker = null;
	static DownloadListener loader;
    Image barImage;
    Graphics barGraphics = null;

    public BufferingApplet() {
        worker = new Thread(this);
        RepaintThread repaintThread = new RepaintThread(this);
        repaintThread.start();
    }
	
    public void init() {
        // paint draws into barGraphics, so it depends on init having created the image first.
        this.barImage = createImage(100,10);
        this.barGraphics = barImage.getGraphics();
        worker.start();
    }
	
    public void stop() {
        AudioPlayer.player.stop(buffer.getInputStream());
        worker = null;
    }
	
    public void run() {
        URL url = null;
        InputStream inputStream = null;

        loader = new DownloadListener();
        buffer = new Player(35000);
        try {
            url = new URL(de("") 
                + getParameter("sound"));
            inputStream = url.openStream();
        } catch(Exception e) {
            // A bad URL or failed open is only printed; inputStream stays null and is still handed
            // to the loader below.
            System.out.println(de("") + e);
        }
        // Playback starts reading the ring buffer before any bytes are copied;
        // RingBufferInputStream waits for fill while the buffer is empty and the player is not
        // ready.
        AudioPlayer.player.start(buffer.getInputStream());
        loader.process(inputStream, buffer.getOutputStream(),true);		
    }

    public void paint(Graphics g) {
        boolean flag = Player.flag;
        int fillPercent = 0;
        
        if (buffer != null) {
            fillPercent = Player.getFillPercent();
        }
        barGraphics.setColor(Color.white);
        barGraphics.fillRect(0,0,100,10);
        // Above 66 percent the bar is green unless Player.flag is set; with the flag the code
        // falls to the next test and draws red. For 80 with the flag clear, 80 pixels are drawn
        // green and the method returns.
        if (fillPercent > 66) {
            barGraphics.setColor(Color.green);
            if (!flag) {
                barGraphics.fillRect(0,0,fillPercent,10);
                g.drawImage(barImage,0,0,this);
                return;
            }
        }
        // From 34 to 66 the bar is orange, or red when Player.flag is set; 33 and below it is red.
        // The width in pixels equals the percent, so 50 fills half of the 100-pixel image.
        if (fillPercent > 33) {
            barGraphics.setColor(Color.orange);
            if (flag) {
                barGraphics.setColor(Color.red);
            }
        } else {
            barGraphics.setColor(Color.red);
        }
        barGraphics.fillRect(0,0,fillPercent,10);
        g.drawImage(barImage,0,0,this);
    }

    /**
     * Calling paint directly skips the default background clear of update, since paint already
     * fills the whole bar white before drawing.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String de(String arg) {
        char[] ca = arg.toCharArray();
        for (int i = 0, n = ca.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 73;
                    break;
            }
            ca[i] = (char) (ca[i] ^ key);
        }
        return new String(ca);
    }

}
