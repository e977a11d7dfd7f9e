package renvelia.viewletfarm;

import renvelia.publish.PublishEvent;
import renvelia.publish.PublishListener2;
import renvelia.publish.ToolItem;

class PublishEventListener implements PublishListener2 {

    private final ViewletPanel xviewletPanel;

    PublishEventListener(ViewletPanel xviewletPanel) {
        this.xviewletPanel = xviewletPanel;
    }

    public void publishChanged(PublishEvent event) {
        if (event.getTarget() instanceof ToolItem && (event.getType() == 0 || event.getType() == 1 || event.getType() == 2)) {
            xviewletPanel.refresh();
            ViewletPanel.update(xviewletPanel);
            Controller.getInstance().refreshPanel(xviewletPanel);
        }
    }
}
