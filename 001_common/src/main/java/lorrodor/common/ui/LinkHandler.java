package lorrodor.common.ui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import lorrodor.common.app.DesktopLauncher;
import lorrodor.common.i18n.LinkBuilder;

/**
 * Opens activated hyperlinks of HTML panes in the desktop's browser.
 */
public class LinkHandler implements HyperlinkListener {

    private static final LinkHandler INSTANCE = new LinkHandler();

    private LinkBuilder builder;

    public static LinkHandler getInstance() {
        return INSTANCE;
    }

    protected LinkHandler() {
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String target = getLinkTarget(e);
        if (target != null) {
            DesktopLauncher.getInstance().launch(target);
        }
    }

    /**
     * @return the address a hyperlink event points at
     */
    public String getLinkTarget(HyperlinkEvent e) {
        return e.getURL() != null ? e.getURL().toString() : e.getDescription();
    }

    /**
     * Sets the builder that resolves link types into page addresses.
     */
    public void register(LinkBuilder builder) {
        this.builder = builder;
    }

    /**
     * @return the page address for the link type, or the argument itself while no builder is registered
     */
    public String getUrl(String type) {
        return builder != null ? builder.buildReport(type) : type;
    }

    /**
     * Opens the page of the link type in the browser.
     */
    public void open(String type) {
        openUrl(getUrl(type));
    }

    /**
     * Opens the given address in the browser.
     */
    public void openUrl(String url) {
        if (url != null) {
            DesktopLauncher.getInstance().launch(url);
        }
    }
}
