/*
 * Provides one lazily built toolbar of alignment, centring and distribution buttons taken from
 * AlignmentActions. Its constructor adds the three groups left to right with spacers between them.
 * Layout, the command button on the right, overflow handling and action refresh all come from
 * CommandToolBar.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.edit.AlignmentActions;

public class EditToolBar extends CommandToolBar{
   private static EditToolBar instance=null;

   /**
    * Builds the bar on the first call and returns that same bar afterwards. The constructor is
    * private, so this is the only way to obtain one.
    */
   public static EditToolBar getInstance(){
      if(instance==null)
        instance=new EditToolBar(lorrodor.common.i18n.Localizer.getInstance().getIcon(decodeXor2("")));
      return instance;
    }

    private EditToolBar(ImageIcon icon){
      // With flowFlag zero, MODE_SMALL places DisplayModeCommand's button at the bar's right end.
      super(icon,MODE_SMALL);

      AlignmentActions actions=AlignmentActions.getInstance();

      // The adding order sets the left-to-right order. Because overflow removes trailing children
      // first, the distribution group moves to the pop-up first when the bar narrows and comes
      // back last.
      addComponent(actions.getAlignLeftAction().createMenuComponent());
      addComponent(actions.getAlignTopAction().createMenuComponent());
      addComponent(actions.getAlignRightAction().createMenuComponent());
      addComponent(actions.getAlignBottomAction().createMenuComponent());
      addComponent(actions.getAlignCenterXAction().createMenuComponent());
      addComponent(actions.getAlignCenterYAction().createMenuComponent());
      // Each spacer also adds a strut, so narrowing the bar moves the gap and divider one child at
      // a time.
      addSpacer();

      addComponent(actions.getCenterHorizontalAction().createMenuComponent());
      addComponent(actions.getCenterVerticalAction().createMenuComponent());
      addSpacer();

      addComponent(actions.getDistributeLeftAction().createMenuComponent());
      addComponent(actions.getDistributeTopAction().createMenuComponent());
      addComponent(actions.getDistributeRightAction().createMenuComponent());
      addComponent(actions.getDistributeBottomAction().createMenuComponent());
      addComponent(actions.getDistributeCenterXAction().createMenuComponent());
      addComponent(actions.getDistributeCenterYAction().createMenuComponent());
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decodeXor2(String text) {
        char[] chars;
        int length = (chars = text.toCharArray()).length;

        for(int index = 0; index < length; ++index) {
            char current = chars[index];
            short key;
            switch(index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 24;
            }

            chars[index] = (char)(current ^ key);
        }

        return new String(chars);
    }
}
