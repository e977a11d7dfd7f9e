package renvelia.resource;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

/**
 * Shows one applet of the viewlet player in a frame, as the page holding it
 * would: AppletHost CLASS PAGE WIDTH HEIGHT [NAME=VALUE ...]. The page (a
 * file or folder) is the document base; the NAME=VALUE pairs are the
 * parameters.
 */
public class AppletHost implements AppletStub {
    private URL documentBase;
    private Hashtable parameters = new Hashtable();

    public AppletHost(URL documentBase) {
        this.documentBase = documentBase;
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
        return null;
    }

    public void appletResize(int width, int height) {
    }

    public static void main(String[] args) throws Exception {
        AppletHost stub = new AppletHost(new File(args[1]).toURI().toURL());
        for (int i = 4; i < args.length; i++) {
            int at = args[i].indexOf('=');
            stub.parameters.put(args[i].substring(0, at), args[i].substring(at + 1));
        }
        final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(stub);
        applet.setPreferredSize(new Dimension(Integer.parseInt(args[2]), Integer.parseInt(args[3])));
        Frame frame = new Frame(args[0]);
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                try {
                    applet.stop();
                    applet.destroy();
                } finally {
                    System.exit(0);
                }
            }
        });
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
    }
}
