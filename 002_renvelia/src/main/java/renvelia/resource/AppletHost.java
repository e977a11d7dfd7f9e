package renvelia.resource;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import lorrodor.common.app.DesktopLauncher;

/**
 * Shows the applets of the viewlet player in a frame, side by side, as the page holding them
 * would: AppletHost CLASS PAGE WIDTH HEIGHT [NAME=VALUE ...] [CLASS WIDTH HEIGHT [NAME=VALUE ...] ...].
 * The page (a file or folder) is the document base of them all; the NAME=VALUE pairs after an
 * applet's size are its parameters. The page is the applets' context: it opens documents in the
 * browser and serves the applets on it.
 */
public class AppletHost implements AppletStub, AppletContext {
    private URL documentBase;
    private Hashtable parameters = new Hashtable();
    // the applets on the page, which all its stubs share
    private Vector applets;

    public AppletHost(URL documentBase) {
        this(documentBase, new Vector());
    }

    private AppletHost(URL documentBase, Vector applets) {
        this.documentBase = documentBase;
        this.applets = applets;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public Applet getApplet(String name) {
        for (Iterator i = applets.iterator(); i.hasNext();) {
            Applet applet = (Applet) i.next();
            if (name.equals(applet.getParameter("name")))
                return applet;
        }
        return null;
    }

    public Enumeration getApplets() {
        return applets.elements();
    }

    public void showDocument(URL url) {
        DesktopLauncher.getInstance().launchUrl(url);
    }

    // the browser opens its own window whatever the target
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    // the player's applets load their images, sounds and streams themselves: these serve nothing
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }

    public static void main(String[] args) throws Exception {
        URL page = new File(args[1]).toURI().toURL();
        Vector applets = new Vector();
        Frame frame = new Frame(args[0]);
        frame.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        for (int at = 0; at < args.length;) {
            AppletHost stub = new AppletHost(page, applets);
            Applet applet = (Applet) Class.forName(args[at]).getDeclaredConstructor().newInstance();
            // the first applet names the page between its class and its size
            at += at == 0 ? 2 : 1;
            applet.setPreferredSize(new Dimension(Integer.parseInt(args[at]), Integer.parseInt(args[at + 1])));
            for (at += 2; at < args.length && args[at].indexOf('=') > 0; at++) {
                int equals = args[at].indexOf('=');
                stub.parameters.put(args[at].substring(0, equals), args[at].substring(equals + 1));
            }
            applet.setStub(stub);
            applets.add(applet);
            frame.add(applet);
        }
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                try {
                    for (Enumeration all = applets.elements(); all.hasMoreElements();) {
                        Applet applet = (Applet) all.nextElement();
                        applet.stop();
                        applet.destroy();
                    }
                } finally {
                    System.exit(0);
                }
            }
        });
        frame.pack();
        frame.setVisible(true);
        for (Enumeration all = applets.elements(); all.hasMoreElements();) {
            Applet applet = (Applet) all.nextElement();
            applet.init();
            applet.start();
        }
        frame.validate();
    }
}
