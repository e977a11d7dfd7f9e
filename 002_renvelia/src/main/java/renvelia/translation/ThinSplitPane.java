/*
 * Installs the basic split pane UI whatever the look and feel is, then removes the borders from
 * the pane and its divider and narrows the divider to 4 pixels; updateUI goes through setUI, so a
 * look and feel change applies these settings again.
 */
package renvelia.translation;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A thin split pane with no border.
 */
class ThinSplitPane extends JSplitPane {

    public ThinSplitPane() {
        super();
    }

    public ThinSplitPane(int i) {
        super(i);
    }

    public ThinSplitPane(int i, boolean b) {
        super(i, b);
    }

    public ThinSplitPane(int i, boolean b, Component component, Component component1) {
        super(i, b, component, component1);
    }

    public ThinSplitPane(int i, Component component, Component component1) {
        super(i, component, component1);
    }

    public void updateUI() {
        // Always the basic UI, which the cast in setUI needs.
        setUI((SplitPaneUI) BasicSplitPaneUI.createUI(this));
        revalidate();
    }

    public void setUI(SplitPaneUI ui) {
        // Passing the already installed UI changes nothing.
        if (this.ui != ui) {
            super.setUI(ui);
            // Any UI passed in must be a BasicSplitPaneUI or a subclass, since the divider is
            // reached through it.
            BasicSplitPaneUI basic = (BasicSplitPaneUI) ui;
            BasicSplitPaneDivider divider = basic.getDivider();
            divider.setBorder(null);
            divider.setDividerSize(4);
            setBorder(null);
        }
    }
}
