package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.component.DocumentView;
import renvelia.audio2.OperationRunner;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;

/**
 * Action which jumps PAGE_STEP3 pages ahead of the currently active one. If that page is hidden, it navigates to the page after it or, failing that, the page before it.
 */
public class NextPageJumpAction extends NextPageAction {
  /** Text for button */
  private static final String LABEL3 = "";
  /** Text for tooltip */
  private static final String TOOLTIP3 = "";
  /** The number of pages to jump */
  public static final int PAGE_STEP3 = 10;

  public static NextPageJumpAction INSTANCE4 = new NextPageJumpAction("menu.nextPageJump", decodeText5(TOOLTIP3));

  /**
   * Constructor
   *
   * @param label   the text for the button
   * @param tooltip the tooltip text for the button
   */
  private NextPageJumpAction(String label, String tooltip) {
    super(label, tooltip);
  }


  /**
   * Handles the user event by jumping PAGE_STEP3 pages ahead. If the target page is hidden, navigates to the page after it or, failing that, the page before it.
   *
   * @param evt the event that caused this to be invoked
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    if (isEnabled() && isEnabledState()) {
      OperationRunner.getInstance().cancel();
      DocumentView view = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();
      Scene scene = (Scene) view.getModel().getModel();
      Page page = view.getDocument();
      view.redo();
      int index = scene.indexOfChild((TreeNode) page) + PAGE_STEP3;
      if (index < 0)
        index = 0;
      else if (index >= scene.getPageCount())
        index = scene.getPageCount() - 1;

      Page newPage = QMainApp.getMainWindow().getScene().getPageAt(index);

      if (!newPage.isVisible()) {
        final Page first = newPage;
        newPage = scene.nextVisiblePage(first);
        if (newPage == null)
          newPage = scene.previousVisiblePage(first);
      }

      if (newPage != null) {
        view.setDocument(newPage);
      }
    }
  }


  /** Decodes an XOR-obfuscated string. */
  private static String decodeText5(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0, m = chars.length; i < m; i++) {
      char c = chars[i];
      chars[i] = (char) (c ^ "hNy%b".charAt(i % 5));
    }
    return new String(chars);
  }

}
