/*
 * Provides one lazily built toolbar in small mode holding a property-dialog button and, after a
 * spacer, a labelled fill colour panel. Layout, overflow handling and action refresh come from
 * CommandToolBar.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.style.FillColorCommand;
import renvelia.command.style.PropertyDialogCommand;

public class ViewToolBar extends CommandToolBar{
    private static ViewToolBar instance=null;

    /**
     * Builds the bar on the first call and returns that same bar afterwards. Subclasses using the
     * protected constructor get separate bars that this accessor never returns.
     */
    public static ViewToolBar getInstance(){
        if(instance==null)
            instance=new ViewToolBar(lorrodor.common.i18n.Localizer.getInstance().getIcon(decodeXor3("")));
        return instance;
    }

    protected ViewToolBar(ImageIcon icon){
       super(icon,MODE_SMALL);

       addComponent(PropertyDialogCommand.INSTANCE.createMenuComponent());
       addSpacer();
       // The fill colour control is a labelled panel rather than a button, so resetActions
       // searches inside it as a Container.
       addComponent(FillColorCommand.instance.createLabeledPanel());
   }


    /**
     * Only delegates, so it refreshes the same UndoableAction buttons as the base class.
     */
    public void clearActions(){
        super.clearActions();
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decodeXor3(String text) {
        char[] chars;
        int length = (chars = text.toCharArray()).length;

        for(int index = 0; index < length; ++index) {
            char current = chars[index];
            short key;
            switch(index % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 3;
            }

            chars[index] = (char)(current ^ key);
        }

        return new String(chars);
    }
}
