package lorrodor.common.i18n;

import java.net.URI;

import lorrodor.common.system.SystemInfo;

/**
 * Builds the address of a web page of the application's site for a link type,
 * adding the details of the running application. Registered with the LinkHandler,
 * which resolves the link types through it.
 */
public abstract class LinkBuilder {

    /** Base address the built links start with: a page of the online services' host (setting service.url). */
    protected static final String ADDR = "http://" + URI.create(SystemInfo.getInstance().getServiceUrl()).getAuthority() + "/link?";

    private final String name;

    protected LinkBuilder(String name) {
        this.name = name;
    }

    /**
     * @return the name given at construction
     */
    public String getName() {
        return name;
    }

    /**
     * @param type the link type
     * @return the address of the page for the link type
     */
    public abstract String buildReport(String type);
}
