/*
 * Turns action events into an "option" property change on the owning ColorChooserPanel, reading
 * the new state from its option box.
 */
package renvelia.palette;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectionActionListener implements ActionListener{
  private final ColorChooserPanel owner;
  SelectionActionListener(ColorChooserPanel p){
    owner=p;
  }
  public void actionPerformed(ActionEvent e){
    boolean selected = ColorChooserPanel.getOptionBox(owner).isSelected();
    // The old value is the negation of the new one, so the two always differ and the event always
    // fires. For example, a newly checked box reports false to true.
    owner.firePropertyChange("option", !selected, selected);
  }
  // XOR-decodes an embedded string with a repeating five-value key
  private static String decode(String s){
    char[] cc = s.toCharArray();
    int c=cc.length;
    for (int i=0; i<c; i++)
      switch (i%5){
        case 0: cc[i]=(char)(cc[i]^4);break;
        case 1: cc[i]=(char)(cc[i]^60);break;
        case 2: cc[i]=(char)(cc[i]^31);break;
        case 3: cc[i]=(char)(cc[i]^67);break;
        default: cc[i]=(char)(cc[i]^45);;
      }
    return new String(cc);
  }
}
