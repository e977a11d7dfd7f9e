/*
 * Publish listener that reacts only when the event value is a ToolItem and the event type is 0, 1
 * or 2. It then refreshes the WorkspacePanel, runs WorkspacePanel.update on it and asks the
 * OfferStore to refresh it, in that order.
 */
package renvelia.viewletfarm;

import renvelia.publish.PublishEvent;
import renvelia.publish.PublishListener2;
import renvelia.publish.ToolItem;

class PublishEventListener implements PublishListener2 {

    private final WorkspacePanel xviewletPanel;

    PublishEventListener(WorkspacePanel xviewletPanel) {
        this.xviewletPanel = xviewletPanel;
    }

    public void publishChanged(PublishEvent event) {
        if (event.getValue() instanceof ToolItem && (event.getType() == 0 || event.getType() == 1 || event.getType() == 2)) {
            xviewletPanel.refresh();
            WorkspacePanel.update(xviewletPanel);
            OfferStore.getInstance().refreshPanel(xviewletPanel);
        }
    }
}
