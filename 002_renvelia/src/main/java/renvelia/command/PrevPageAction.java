package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.component.DocumentView;
import renvelia.audio2.OperationRunner;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;

/**
 * Action which moves to the page before the currently active one.
 */
public class PrevPageAction extends ButtonAction {
  /** Text for button */
  private static final String LABEL = "";
  /** Text for tooltip */
  private static final String TOOLTIP = "";
  /** The number of pages to jump when shift is depressed */
  public static final int PAGE_STEP = 10;

  public static PrevPageAction INSTANCE = new PrevPageAction("menu.prevPage", "previousPage");

  /**
   * Constructor
   *
   * @param label   the text for the button
   * @param tooltip the tooltip text for the button
   */
  public PrevPageAction(String label, String tooltip) {
    super(label, tooltip);
    setIconKey(decodeText(""));
    setDisabledIconKey(decodeText(""));
    setSelectedIconKey(decodeText(""));
  }


  /**
   * Handles the user event by moving to the page before the current one, or PAGE_STEP pages back when shift is held.
   *
   * @param evt the event that caused this to be invoked
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    if (isEnabled() && isEnabledState()) {
      DocumentView view = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();
      Scene scene = (Scene) view.getModel().getModel();
      Page item = scene.previousVisiblePage(view.getDocument());
      view.redo();
      OperationRunner.getInstance().cancel();
      if ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
        int index = scene.indexOfChild((TreeNode) view.getDocument()) - PAGE_STEP;
        if (index < 0)
          index = 0;
        else if (index >= scene.getPageCount())
          index = scene.getPageCount() - 1;

        item = QMainApp.getMainWindow().getScene().getPageAt(index);
      }

      if (item != null) {
        view.setDocument(item);
      }
    }
  }

  /**
   * Handles determining whether this action is available.
   *
   * @return whether this action is available
   */
  public boolean isAvailable() {
    if (isEditorFocused())
      return false;

    return hasPrevPage();
  }

  /** Returns whether a scene exists and its active child is not its first child. */
  public boolean hasPrevPage() {
    Scene scene = QMainApp.getMainWindow().getScene();
    if (scene == null) return false;

    return scene.getActiveChild() != scene.getFirstChild();

  }


  /** Decodes an XOR-obfuscated string. */
  private static String decodeText(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0, m = chars.length; i < m; i++) {
      char c = chars[i];
      chars[i] = (char) (c ^ "\u000f`\u0011\u000cJ".charAt(i % 5));
    }
    return new String(chars);
  }

}
