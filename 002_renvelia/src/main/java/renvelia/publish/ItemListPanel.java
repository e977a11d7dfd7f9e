/*
 * Builds a wizard page with a single-selection list of publish items, a column of four icon
 * buttons beside it and a row of add buttons below it. The panel owns the JList and its
 * ItemListModel. Each add, move, edit and remove method changes the model first, then selects the
 * affected row and scrolls to it. Button, mouse and selection listeners are built with a reference
 * to this panel. updateButtonStates enables the side buttons from the selected row's position and
 * type.
 */
package renvelia.publish;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.wizard.BaseButton;
import renvelia.ui.AppFileChooser;
import renvelia.ui.DirectoryChooser;
import renvelia.ui3.LabeledButton;
import renvelia.ui3.PaintedButton2;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class ItemListPanel extends BaseButton {
   private static final String TITLE_TEXT = Localizer.getInstance().getString("publish.list.title");
   private static final String NAME_TEXT = Localizer.getInstance().getString("publish.list.subtitle");
   private static final String ADD_BOOKMARK_TIP = Localizer.getInstance().getString("publish.list.up");
   private static final String ADD_FOLDER_TIP = Localizer.getInstance().getString("publish.list.down");
   private static final String ADD_FILE_TIP = Localizer.getInstance().getString("publish.list.remove");
   private static final String REMOVE_TIP = Localizer.getInstance().getString("publish.list.edit");
   private static final String FOLDER_DIALOG_TITLE = Localizer.getInstance().getString("publish.list.chooseFolder");
   private static final String SERVER_LABEL = Localizer.getInstance().getString("publish.list.hosting");
   private static final String SERVER_TIP = Localizer.getInstance().getString("publish.list.hosting.hint");
   private static final String FOLDER_LABEL = Localizer.getInstance().getString("publish.list.folder");
   private static final String FOLDER_TIP = Localizer.getInstance().getString("publish.list.folder.hint");
   private static final String FILE_LABEL = Localizer.getInstance().getString("publish.list.ftp");
   private static final String FILE_TIP = Localizer.getInstance().getString("publish.list.ftp.hint");
   private static final String REMOVE_CONFIRM_TEXT = Localizer.getInstance().getString("publish.list.removeQuestion");
   /**
    * itemList and listModel are assigned in createListPanel, so they are null until the
    * constructor has called it; every other method relies on them being set.
    */
   private JList itemList;
   private ItemListModel listModel;
   /**
    * Assigned in createActionButtons, which pairs them with listeners as follows:
    * addBookmarkButton with MoveUpListener, addFolderButton with EditItemListener, addFileButton
    * with RemoveItemListener, removeButton with MoveDownListener.
    */
   private JButton addBookmarkButton;
   private JButton addFolderButton;
   private JButton addFileButton;
   private JButton removeButton;

   public ItemListPanel() {
      super(TITLE_TEXT, NAME_TEXT, false);
      // createListPanel must run before itemList is used. setSelectedIndex(0) then selects the
      // first row, and it has no effect on an empty model.
      this.getContentPanel().add(this.createListPanel(), decode(""));
      this.itemList.setSelectedIndex(0);
   }

   public void refreshList() {
      // The selection is kept by value because resetting the model below clears it.
      Object selectedItem = this.itemList.getSelectedValue();
      // Switching to an empty model and back makes the JList re-read every row of listModel, even
      // though the model object does not change.
      this.itemList.setModel(new DefaultListModel());
      this.itemList.setModel(this.listModel);
      this.itemList.setSelectedValue(selectedItem, true);
      // If the old value is gone or nothing was selected, the first row is selected instead. For
      // example, a list of three whose selected item was removed ends with row 0 selected, while
      // an empty list keeps no selection.
      if(this.itemList.getSelectedIndex() == -1 && this.listModel.getSize()>0) {
         this.itemList.setSelectedIndex(0);
      }

   }

   /**
    * Returns null when nothing is selected; the cast assumes the model holds only PublishItem
    * values.
    */
   public PublishItem getSelectedItem() {
      return (PublishItem)this.itemList.getSelectedValue();
   }

   public void selectItem(PublishItem item) {
      this.itemList.setSelectedValue(item, true);
   }

   protected JComponent createListPanel() {
      this.listModel = new ItemListModel(this);
      this.itemList = new JList(this.listModel);
      this.itemList.setCellRenderer(new PublishItemRenderer());
      // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so the selected value and selected index
      // name one row.
      this.itemList.setSelectionMode(0);
      this.itemList.addMouseListener(new DoubleClickListener(this));
      this.itemList.addListSelectionListener(new SelectionListener(this));
      JScrollPane scrollPane = new JScrollPane(this.itemList);
      // A small preferred size lets the grid bag weights, not the list contents, decide how large
      // the scroll pane grows.
      scrollPane.setPreferredSize(new Dimension(50, 50));
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      // Fill 1 is BOTH, so the scroll pane takes all spare width and height in cell (0,0).
      constraints.fill = 1;
      panel.add(scrollPane, constraints);
      ++constraints.gridx;
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      constraints.fill = 0;
      // Anchor 10 is CENTER. The button column sits in cell (1,0) with no weight and is padded 20
      // pixels above, left and below.
      constraints.anchor = 10;
      constraints.insets.top = 20;
      constraints.insets.left = 20;
      constraints.insets.bottom = 20;
      panel.add(this.createActionButtons(), constraints);
      constraints.gridx = 0;
      constraints.gridy = 1;
      // Anchor 17 is WEST. The add buttons go in row 1 under the list, left aligned, with a 20
      // pixel gap above and no other insets.
      constraints.anchor = 17;
      constraints.insets.top = 20;
      constraints.insets.left = 0;
      constraints.insets.bottom = 0;
      constraints.insets.right = 0;
      panel.add(this.createServerButtons(), constraints);
      return panel;
   }

   protected JComponent createServerButtons() {
      LabeledButton serverButton = null;
      // The first add button exists only when the "publish.accounts" system property is set, so
      // every later step checks serverButton for null.
      if(SystemInfo.getInstance().isPropertySet("publish.accounts")) {
         serverButton = new LabeledButton(ToolItem.ICON, SERVER_LABEL, SERVER_TIP);
         serverButton.addActionListener(new AddBookmarkListener(this));
      }

      LabeledButton folderButton = new LabeledButton(UrlItem.ICON, FOLDER_LABEL, FOLDER_TIP);
      folderButton.addActionListener(new AddFolderListener(this));
      LabeledButton fileButton = new LabeledButton(ViewletOptionsItem.ICON, FILE_LABEL, FILE_TIP);
      fileButton.addActionListener(new AddFileListener(this));
      // Every button also takes the folder button's height. For example, preferred widths of 90,
      // 120 and 100 give each button a width of 120.
      int height = folderButton.getPreferredSize().height;
      int width = folderButton.getPreferredSize().width;
      if(serverButton != null) {
         width = Math.max(serverButton.getPreferredSize().width, width);
      }

      width = Math.max(fileButton.getPreferredSize().width, width);
      // all buttons share the widest preferred width
      Dimension dimension = new Dimension(width, height);
      if(serverButton != null) {
         serverButton.setPreferredSize(dimension);
      }

      folderButton.setPreferredSize(dimension);
      fileButton.setPreferredSize(dimension);
      GridBagConstraints constraints = new GridBagConstraints();
      JPanel panel = new JPanel(new GridBagLayout());
      constraints.gridx = 0;
      constraints.gridy = 0;
      // Each button gets a 10 pixel right gap and gridx advances after each one, so the buttons
      // fill columns 0 to 2, or 0 to 1 without the server button.
      constraints.insets.right = 10;
      if(serverButton != null) {
         panel.add(serverButton, constraints);
         ++constraints.gridx;
      }

      panel.add(folderButton, constraints);
      constraints.gridx = constraints.gridx + 1;
      panel.add(fileButton, constraints);
      return panel;
   }

   protected JComponent createActionButtons() {
      GridBagConstraints constraints = new GridBagConstraints();
      JPanel panel = new JPanel(new GridBagLayout());
      Insets insets = new Insets(3, 3, 3, 3);
      // Each side button gets both a normal and a disabled icon, so the greyed look set by
      // updateButtonStates shows.
      this.addBookmarkButton = new PaintedButton2();
      this.addBookmarkButton.setToolTipText(ADD_BOOKMARK_TIP);
      this.addBookmarkButton.setIcon(Localizer.getInstance().getIcon(decode("")));
      this.addBookmarkButton.setDisabledIcon(Localizer.getInstance().getIcon(decode("")));
      this.addBookmarkButton.setMargin(insets);
      this.addBookmarkButton.addActionListener(new MoveUpListener(this));
      this.addFolderButton = new PaintedButton2();
      this.addFolderButton.setToolTipText(REMOVE_TIP);
      this.addFolderButton.setIcon(Localizer.getInstance().getIcon(decode("")));
      this.addFolderButton.setDisabledIcon(Localizer.getInstance().getIcon(decode("")));
      this.addFolderButton.setMargin(insets);
      this.addFolderButton.addActionListener(new EditItemListener(this));
      this.addFileButton = new PaintedButton2();
      this.addFileButton.setToolTipText(ADD_FILE_TIP);
      this.addFileButton.setIcon(Localizer.getInstance().getIcon(decode("")));
      this.addFileButton.setDisabledIcon(Localizer.getInstance().getIcon(decode("")));
      this.addFileButton.setMargin(insets);
      this.addFileButton.addActionListener(new RemoveItemListener(this));
      this.removeButton = new PaintedButton2();
      this.removeButton.setToolTipText(ADD_FOLDER_TIP);
      this.removeButton.setIcon(Localizer.getInstance().getIcon(decode("")));
      this.removeButton.setDisabledIcon(Localizer.getInstance().getIcon(decode("")));
      this.removeButton.setMargin(insets);
      this.removeButton.addActionListener(new MoveDownListener(this));
      // The buttons stack in column 0, rows 0 to 3; the first has no top gap and the rest have 10
      // pixels.
      constraints.gridx = 0;
      constraints.gridy = 0;
      panel.add(this.addBookmarkButton, constraints);
      ++constraints.gridy;
      constraints.insets.top = 10;
      panel.add(this.addFolderButton, constraints);
      ++constraints.gridy;
      panel.add(this.addFileButton, constraints);
      ++constraints.gridy;
      panel.add(this.removeButton, constraints);
      return panel;
   }

   /**
    * The new ToolItem is added and selected only if its edit dialog, parented on this panel's
    * window, returns true; otherwise the model is left untouched.
    */
   protected void addBookmark() {
      ToolItem bookmarkitem = new ToolItem();
      if(bookmarkitem.edit(SwingUtilities.getWindowAncestor(this))) {
         this.listModel.addItem(bookmarkitem);
         this.itemList.setSelectedValue(bookmarkitem, true);
      }

   }

   protected void addFolder() {
      // The chooser opens in the application's data directory.
      AppFileChooser chooser = new DirectoryChooser(FOLDER_DIALOG_TITLE);
      chooser.setCurrentDirectory(QMainApp.getInstance().getDataDir());
      // Only a dialog result of 0 adds an item; any other result leaves the list as it is.
      if(chooser.showDialog(this, FOLDER_DIALOG_TITLE) == 0) {
         File folder = chooser.getSelectedFile();
         // A folder that does not exist is created, parents included, before it is recorded.
         if(!folder.exists()) {
            folder.mkdirs();
         }

         // The item's name is the folder's last path element and its link is the absolute path;
         // for example, choosing /data/site gives the name "site".
         UrlItem item = new UrlItem();
         item.setName(folder.getName());
         item.setLink(folder.getAbsolutePath());
         this.listModel.addItem(item);
         this.itemList.setSelectedValue(item, true);
      }

   }

   /**
    * Works like addBookmark, but with a ViewletOptionsItem.
    */
   protected void addFile() {
      ViewletOptionsItem item = new ViewletOptionsItem();
      if(item.edit(SwingUtilities.getWindowAncestor(this))) {
         this.listModel.addItem(item);
         this.itemList.setSelectedValue(item, true);
      }

   }

   protected void moveItemUp() {
      PublishItem item = this.getSelectedItem();
      if(item != null) {
         // The model returns the item's new index, which is selected and scrolled into view. With
         // no selection nothing happens.
         int index = this.listModel.moveItemUp(item);
         this.itemList.setSelectedIndex(index);
         this.itemList.ensureIndexIsVisible(index);
      }

   }

   protected void editItem() {
      PublishItem item = this.getSelectedItem();
      // The model is told of the change only when the edit dialog returns true.
      if(item != null && item.edit(SwingUtilities.getWindowAncestor(this))) {
         this.listModel.updateItem(item);
      }

   }

   protected void removeItem() {
      PublishItem item = this.getSelectedItem();
      if(item != null) {
         // Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE; only a return of
         // 0 (YES) removes the item.
         if(JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), REMOVE_CONFIRM_TEXT, Localizer.getInstance().getString("publish.list.remove"), 0, 3) == 0) {
            // The index is read before removal, because removing the item changes the list's
            // selection.
            int index = this.itemList.getSelectedIndex();
            this.listModel.removeItem(item);
            // The index is clamped to the new last row. Removing row 2 of 3 leaves size 2 and
            // selects row 1. Removing row 0 of 3 keeps index 0, now the former second item.
            // Removing the only item gives -1, so nothing is selected.
            if(index >= this.listModel.getSize() - 1) {
               index = this.listModel.getSize() - 1;
            }

            if(index >= 0) {
               this.itemList.setSelectedIndex(index);
               this.itemList.ensureIndexIsVisible(index);
            }

         }
      }
   }

   protected void moveItemDown() {
      PublishItem item = this.getSelectedItem();
      if(item != null) {
         // The model returns the item's new index, which is selected and scrolled into view. With
         // no selection nothing happens.
         int index = this.listModel.moveItemDown(item);
         this.itemList.setSelectedIndex(index);
         this.itemList.ensureIndexIsVisible(index);
      }

   }

   protected void updateButtonStates() {
      PublishItem item = this.getSelectedItem();
      // With no selection the four buttons keep whatever enabled states they already had.
      if(item != null) {
         int index = this.itemList.getSelectedIndex();
         // last is the row count, so last - 1 is the final row. With 4 items and row 3 selected,
         // removeButton is disabled; with row 0 selected, addBookmarkButton is disabled.
         int last = this.listModel.getSize();
         boolean isLink = item instanceof ViewletLinkItem;
         this.addBookmarkButton.setEnabled(index != -1 && index != 0);
         this.addFolderButton.setEnabled(index != -1);
         // addFileButton is disabled for ViewletLinkItem selections, whatever their position.
         this.addFileButton.setEnabled(index != -1 && !isLink);
         this.removeButton.setEnabled(index != -1 && index != last - 1);
      }
   }
   /**
    * Each character is XORed with a key that repeats every five positions, so the result has the
    * input's length and applying it twice gives back the input.
    */
   private static String decode(String str) {
       char[] val = str.toCharArray();
       for(int i = 0, size = val.length;i < size;i++){
           val[i] = (char) (val[i] ^ ((i) % 5 == 0 ? 20 : (i) % 5 == 1 ? 84 : (i) % 5 == 2 ? 69 : (i) % 5 == 3 ? 25 : 86));
       }
       return new String(val);
   }

}
