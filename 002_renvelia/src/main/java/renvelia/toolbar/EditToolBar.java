package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.edit.AlignmentActions;

public class EditToolBar extends CommandToolBar{
   private static EditToolBar instance=null;

   public static EditToolBar getInstance(){
      if(instance==null)
        instance=new EditToolBar(lorrodor.common.i18n.Localizer.getInstance().getIcon(decodeXor2("")));
      return instance;
    }

    private EditToolBar(ImageIcon icon){
      super(icon,MODE_SMALL);

      AlignmentActions actions=AlignmentActions.getInstance();

      addComponent(actions.getAlignLeftAction().createButton());
      addComponent(actions.getAlignTopAction().createButton());
      addComponent(actions.getAlignRightAction().createButton());
      addComponent(actions.getAlignBottomAction().createButton());
      addComponent(actions.getAlignCenterXAction().createButton());
      addComponent(actions.getAlignCenterYAction().createButton());
      addSpacer();

      addComponent(actions.getCenterHorizontalAction().createButton());
      addComponent(actions.getCenterVerticalAction().createButton());
      addSpacer();

      addComponent(actions.getDistributeLeftAction().createButton());
      addComponent(actions.getDistributeTopAction().createButton());
      addComponent(actions.getDistributeRightAction().createButton());
      addComponent(actions.getDistributeBottomAction().createButton());
      addComponent(actions.getDistributeCenterXAction().createButton());
      addComponent(actions.getDistributeCenterYAction().createButton());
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
