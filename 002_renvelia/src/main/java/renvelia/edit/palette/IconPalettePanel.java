/*
 * A palette that shows every cached icon as a button in a five-column grid and, on a click, gives
 * its PathMover target the chosen image and a start offset. The constructor loads the overlay
 * icons before createPalette, since createButton composes each button from them. The target's
 * current image is cached first so the matching button can start selected. A click applies the
 * icon, refreshes the document and its view, ends and posts the current edit for undo, then passes
 * the event to the superclass.
 */
package renvelia.edit.palette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.UndoableEdit;

import renvelia.QMainApp;
import renvelia.ui.ImageCache;
import renvelia.ui.ThumbnailCache;
import renvelia.component.ButtonIcons;
import renvelia.component.DocumentView;
import renvelia.edit.link.PathMover;
import renvelia.ui3.IconButton;

import lorrodor.common.util.ImageUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.resource.ResourceLocator;

public class IconPalettePanel extends PaletteComponent {

  Point origin;
  PathMover target;

  /**
   * baseIcon is drawn under every palette icon; hoverIcon is laid on top for the rollover and
   * selected looks.
   */
  ImageIcon baseIcon;
  ImageIcon hoverIcon;

  protected static final int hgap=8;
  protected static final int vgap=8;
  protected static final int borderTop=5;
  protected static final int borderLeft=5;

  protected AbstractButton selectedButton;

  /**
   * Leaves the target and overlay icons null and adds no palette.
   */
  public IconPalettePanel() {
  }

  public IconPalettePanel(PathMover target) {
    super();
    this.target=target;
    bindItem(target);
    
    baseIcon=Localizer.getInstance().getIcon(xorDecode(""));
    hoverIcon=Localizer.getInstance().getIcon(xorDecode(""));
    // Must follow the icon loading above, because createButton reads baseIcon and hoverIcon.
    getContentPanel().add(createPalette(),BorderLayout.CENTER);
    setSize(getPreferredSize());
  }

  protected JPanel createPalette() {
    // Zero rows lets the grid add rows as needed, with five columns and 8-pixel gaps.
    JPanel palette=new JPanel(new GridLayout(0,5,8,8));
    palette.setBorder(new EmptyBorder(5,5,5,5));
    
    Icon selectedIcon=null;

    // cache the target's current image so that its icon can be preselected
    BufferedImage imageMap=target.getSource().getResourceImage();
    // Without an image, selectedIcon stays null.
    if (imageMap!=null) {
       selectedIcon=
           ImageCache.getInstance().cacheImage(ThumbnailCache.getInstance().getCacheDir(),imageMap,target.getStartOffset());
    }

    // add every cached icon as a button to the palette
    Vector icons = ImageCache.getInstance().loadIcons(ThumbnailCache.getInstance().getCacheDir());
    for (int i=0;i<icons.size();i++) {
      Icon icon=(Icon) icons.get(i);

      AbstractButton button=createButton(icon);

      palette.add(button);
      // determine if this image matches the selected icon
      if (icon==selectedIcon) {
        selectedButton=button;
        selectedButton.setSelected(true);
      }
    }

    // Fixing the size to the preferred size keeps the grid at its full extent.
    palette.setSize(palette.getPreferredSize());
    palette.setMinimumSize(palette.getPreferredSize());

    return palette;
  }

  public AbstractButton createButton(Icon icon) {
    // create a button with the specified icon over the base icon
    ImageIcon decisionIcon = ButtonIcons.overlayIcons(icon,baseIcon,null);
    ImageIcon selectedIcon = ButtonIcons.overlayIcons(icon,baseIcon,hoverIcon);
    IconButton button = new IconButton(decisionIcon);
    button.setRolloverIcon(selectedIcon);
    button.setSelectedIcon(selectedIcon);
    button.setRolloverSelectedIcon(selectedIcon);

    // actionPerformed reads this raw icon back and passes it to applyIcon; the cast requires an
    // ImageIcon.
    button.setImageIcon((ImageIcon) icon);
    
    // make the button transparent
    button.setBackground(new Color(0, 0, 0, 0));
    button.setForeground(new Color(0,0,0,0));
    button.setContentAreaFilled(false);
    button.setFocusPainted(false);
    button.setBorder(new EmptyBorder(0,0,0,0));
    
    // Minimum, preferred and maximum sizes are all set to the same value, so layouts cannot
    // stretch or shrink the button.
    button.setSize(button.getPreferredSize());
    button.setMaximumSize(button.getSize());
    button.setMinimumSize(button.getSize());
    button.addActionListener(this);
    return button;
  }

  public void actionPerformed(ActionEvent event) {
    // The cast to IconButton below assumes the event came from a button made by createButton.
    JComponent source=(JComponent) event.getSource();

    DocumentView docV=QMainApp.getMainWindow().getDocumentView();

    ImageIcon icon=((IconButton)source).getImageIcon();

    // deselect the currently selected button and remember the new one
    if (selectedButton!=null) {
      selectedButton.setSelected(false);
    }
    selectedButton=(AbstractButton) source;
    selectedButton.setSelected(false);

    // apply the new image on click
    if (icon!=null) {
      // The target is changed only when the button carries an image.
      applyIcon(target, icon);
    }

    // Refreshing the document and then setting the same document on the view again forces the view
    // to rebuild.
    QMainApp.getMainWindow().getDocument().refresh();
    
    //Forces a full update
    docV.setDocument(docV.getDocument());
   
    // Adds the changes of applying the new image to the undo history
    if(getCurrentEdit() != null)
    {
      // The edit state is ended before the edit itself, and the closed edit is then posted to the
      // document's undo history.
      getEditState().end();
      getCurrentEdit().end();

      QMainApp.getMainWindow().getDocument().postEdit((UndoableEdit) getCurrentEdit());
    }

    // execute the super caller
    super.actionPerformed(event);
  }
  
  public void applyIcon(PathMover path, ImageIcon icon)
  {
    // The description holds the offset as two integers between a leading and a trailing character,
    // separated by a comma, so "(12,34)" gives (12,34).
    Image im=icon.getImage();
    Point point=new Point();
    String name=icon.getDescription();
    // The description must contain a comma, because the substring bounds come from its index.
    String start=name.substring(1,name.indexOf(','));
    String end=name.substring(name.indexOf(',')+1,name.length()-1);
    try {
      point.x=Integer.parseInt(start);
      point.y=Integer.parseInt(end);
    }
    catch (Exception e) {
      // On a parse failure the point keeps whatever was set: if only y fails, x is kept and y
      // stays 0.
      QExceptionManager.getInstance().handle(e);
    }
    // The image is converted to a compatible image before it is handed to the resource loader.
    BufferedImage image=
        ImageUtils.toCompatibleImage(im);
    // The document's undo manager is cast to ResourceLocator, which stores the image as PNG; the
    // result becomes the target's source before the offset is set.
    path.setSource(((ResourceLocator)QMainApp.getMainWindow().getDocument().
                    getUndoManager()).
                    loadImageWithName(image, xorDecode(""),
                               "png"));
    path.setStartOffset(point);
  }
  
  /**
   * Runs a XOR transform on the given string. Can be used to encode and decode.
   * @param src the string to transform
   * @return xored string
   */
  private static String xorDecode(String src) {
      // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
      // applying the method twice gives back the input.
      char[] chars = src.toCharArray();
      int len = chars.length;
      int i = 0;
      while(i < len) {
          final int seedBase = i % 5;
          int seed;
          switch(seedBase) {
          default:
              seed = 81;
              break;
          case 1:
              seed = 97;
              break;
          case 2:
              seed = 19;
              break;
          case 3:
              seed = 41;
              break;
          case 0:
              seed = 123;
              break;
          }
          chars[i] ^= seed;
          i += 1;
      }
      return new String(chars);
  }
}
