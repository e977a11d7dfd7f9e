package lorrodor.common.widgets;

import java.awt.Component;
import java.awt.Container;

/**
 * Named components used in multi-component panels.
 *
 */
class NamedComponent {

    /**
     * Name of the component, used to identify within the panel.
     */
    public String name;

    /**
     * Reference to the Component instance.
     */
    public Component component;

    /**
     * Constructor takes all three parameters at once for quicker setup.
     *
     * @param panel     owner panel
     * @param name      component name
     * @param component component to be assigned
     */
    public NamedComponent(Container panel, String name, Component component) {
        this.owner = panel;
        this.name = name;
        this.component = component;
    }

    private final Container owner;
}
