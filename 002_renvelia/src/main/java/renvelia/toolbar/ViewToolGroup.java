/*
 * Builds the shared view toolbar. It holds select and deselect buttons in one group and a
 * duplicate button, plus page color, insert image and view toggle buttons outside edition 3.
 * getInstance() creates the instance lazily. A ViewToolGroupEditionListener is registered once,
 * when the class loads, and setInstance() lets package code replace or clear the stored instance.
 */
package renvelia.toolbar;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import renvelia.activation.Config;
import renvelia.command.InsertImageCommand;
import renvelia.command.PageColorAction;
import renvelia.command.action.DeselectAction;
import renvelia.command.action.DuplicateCommand;
import renvelia.command.action.SelectAction;
import renvelia.command2.ToggleViewAction;
import renvelia.ui3.PaintedButton;

import lorrodor.common.i18n.Localizer;

public class ViewToolGroup extends CommandToolBar {

    // traditional singleton
    private static ViewToolGroup instance = null;

    /*
      accessor to the static singleton instance
     */
    public static ViewToolGroup getInstance() {
        if (instance == null) {
            instance = new ViewToolGroup(Localizer.getInstance().getIcon(decodeString("")));
        }
        return instance;
    }

    // ---------- static initializer

    static {
        // The static block runs once per class load, so one listener is registered however many
        // instances are built.
        Config.addEditionListener(new ViewToolGroupEditionListener());
    }

    // ---------- non statics

    /**
     constructor
     */
    private ViewToolGroup(ImageIcon myIcon) {
        super(myIcon, 1);

        PaintedButton selectButton = SelectAction.selectAction.createMenuComponent();
        PaintedButton deselectButton = DeselectAction.deselectAction.createMenuComponent();
        addComponent(selectButton);
        addComponent(deselectButton);

        // Grouping the two buttons means selecting one deselects the other.
        ButtonGroup actionGroup = new ButtonGroup();
        actionGroup.add(selectButton);
        actionGroup.add(deselectButton);

        addSpacer();

        addComponent(DuplicateCommand.INSTANCE.createMenuComponent());

        // Edition 3 gets only the select, deselect and duplicate buttons.
        if (Config.getEdition() != 3) {
            addSpacer();

            addComponent(PageColorAction.instance.createMenuComponent());
            addComponent(InsertImageCommand.INSTANCE.createMenuComponent());

            addSpacer();

            addComponent(ToggleViewAction.instance.createMenuComponent());
        }
    }

    // sets the singleton instance
    static ViewToolGroup setInstance(ViewToolGroup myVal) {
        // Passing null makes the next getInstance() build a fresh toolbar. The value just stored
        // is returned.
        instance = myVal;
        return instance;
    }

    /**
     * Each character is XORed with a key that cycles through five values by index modulo 5.
     */
    private static String decodeString(String str) {
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x10;
                    break;
                }
                case 1: {
                    key = 0x33;
                    break;
                }
                case 2: {
                    key = 0x1A;
                    break;
                }
                case 3: {
                    key = 0x5A;
                    break;
                }
                default: {
                    key = 0x2C;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }

}
