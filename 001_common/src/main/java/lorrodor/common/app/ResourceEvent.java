package lorrodor.common.app;

import java.util.EventObject;


import lorrodor.common.resource.ResourceLocator;
/**
 * Event sent to resource listeners when a document is loaded (1), modified (2),
 * saved (3) or closed (4).
 */
public class ResourceEvent extends EventObject {

    private final int type;

    public ResourceEvent(ResourceLocator content, int type) {
        super(content == null ? (Object) ResourceEvent.class : content);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
