/*
 * A borderless popup window that closes itself when the user clicks anywhere in the owner window,
 * when the owner is moved, resized or hidden, or after an optional delay. show() adds a mouse
 * listener to the owner's glass pane and a component listener to the owner, starts a hide timer
 * when a delay is set, keeps the window on screen and then displays it. hide() removes both
 * listeners again. Both overrides check isShowing(), so showing or hiding twice does not register
 * or remove listeners twice.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import renvelia.ui.ScreenSizes;
import lorrodor.common.windows.PopupRegistry;

public class AutoHideWindow extends JWindow implements MouseListener,
                                                       ComponentListener {
  /**
   * Delay in milliseconds before the hide timer fires; -1 means no timer is started.
   */
  private int autoHideDelay;
  
  public AutoHideWindow(Window parent) {
    super(parent);
    init();
  }
  
  public AutoHideWindow(Frame parent) {
    super(parent);
    init();
  }
  
  /**
   * Called from both constructors. Subclasses override it to build their content and must call
   * super.init so that the delay starts at -1.
   */
  protected void init() {
    autoHideDelay = -1;
  }
  
  public void setAutoHideDelay(int delay) {
    this.autoHideDelay = delay;
  }
  
  public int getAutoHideDelay() {
    return autoHideDelay;
  }
  
  public void show() {
    // Showing an already visible window first runs hide(). That removes the listeners added by the
    // earlier show before they are added again.
    if (isShowing()) {
      hide();
    }
    // A visible glass pane receives clicks anywhere over the owner's root pane, and each press,
    // release or click there hides this window.
    JRootPane rootPane = SwingUtilities.getRootPane(getOwner());
    if (rootPane != null) {
      Component glassPane = rootPane.getGlassPane();
      glassPane.addMouseListener(this);
      glassPane.setVisible(true);
    }
    
    getOwner().addComponentListener(this);
    
    // A new timer is created on each show and calls HideDialogListener after autoHideDelay ms.
    if (autoHideDelay != -1) {
      ActionListener listener = new HideDialogListener(this);
      Timer timer = new Timer(autoHideDelay, listener);
      timer.start();
    }
    
    // Keeps the window on screen. For example, on a screen 1024 wide, a window 200 wide at x=900
    // is moved left by 900+200-1024=76, to x=824. Negative coordinates are then set to 0, so the
    // left and top edges stay visible when the window is larger than the screen.
    Dimension screenSize = ScreenSizes.getScreenSize();
    Point location = getLocation();
    if (location.x + getWidth() > screenSize.width) {
      location.x -= (location.x + getWidth()) - screenSize.width;
    }
    if (location.y + getHeight() > screenSize.height) {
      location.y -= (location.y + getHeight()) - screenSize.height;
    }
    if (location.x < 0) {
      location.x = 0;
    }
    if (location.y < 0) {
      location.y = 0;
    }
    setLocation(location);
    pack();
    super.show();
  }
  
  public void hide() {
    // An early return keeps the glass pane and the owner's listener from being touched when the
    // window is already hidden.
    if (! isShowing()) {
      return;
    }
    super.hide();
    
    JRootPane rootPane = SwingUtilities.getRootPane(getOwner());
    if (rootPane != null) {
      Component glassPane = rootPane.getGlassPane();
      glassPane.removeMouseListener(this);
      glassPane.setVisible(false);
    }
    getOwner().removeComponentListener(this);
  }
  
  public void registerPopup() {
    // Hands this window to PopupRegistry.place.
    PopupRegistry.place(this);
  }
  
  /**
   * Any click, press or release on the owner's glass pane closes the popup.
   */
  public void mouseClicked(MouseEvent event) {
    hide();
  }
  
  public void mousePressed(MouseEvent event) {
    hide();
  }
  
  public void mouseReleased(MouseEvent event) {
    hide();
  }
  
  public void mouseEntered(MouseEvent event) {
  }
  
  public void mouseExited(MouseEvent event) {
  }

    /**
     * Hiding, moving or resizing the owner closes the popup.
     */
    public void componentHidden(ComponentEvent componentEvent) {
        hide();
    }

    public void componentMoved(ComponentEvent componentEvent) {
        hide();
    }

    public void componentResized(ComponentEvent componentEvent) {
        hide();
    }

    public void componentShown(ComponentEvent componentEvent) {
    }
}
