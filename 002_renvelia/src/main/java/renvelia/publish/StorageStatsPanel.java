/*
 * Abstract base for quota pages that show an account's name, two megabyte figures and up to two
 * usage bars. Subclasses supply the layout in createContent and can build it from createInfoPanel,
 * createUsedBar and createAvailableBar. Each of these helpers stores its labels or bar in a
 * protected field, and updateStats later fills those fields from a QVFUserAccountInfo.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.wizard.BaseButton;
import renvelia.viewletfarm.QVFUserAccountInfo;
import lorrodor.common.i18n.Localizer;

abstract class StorageStatsPanel extends BaseButton {
   protected int rowIndex;
   protected JLabel nameLabel;
   protected JLabel usedLabel;
   protected JLabel availableLabel;
   protected UsageRow usedBar;
   protected UsageRow availableBar;
   protected QVFUserAccountInfo userAccountInfo;
   /**
    * Every UsageRow created here gets this view.
    */
   private final QuotaPanel infoView;

   protected StorageStatsPanel(QuotaPanel infoView, String title, String desc, int rowIndex) {
      super(title, desc);
      // infoView and rowIndex are set before createContent runs, so a subclass's createContent can
      // use them. Subclass field initialisers have not run yet, because this is still the base
      // constructor.
      this.infoView = infoView;
      this.rowIndex = rowIndex;
      this.getContentPanel().add(this.createContent(), decode(""));
   }

   public void updateStats(QVFUserAccountInfo userAccountInfo, long viewletCount, long volumeInBytes, float maxStorageSize) {
      this.userAccountInfo = userAccountInfo;
      // userAccountInfo must be non-null, and createContent must have called createInfoPanel so
      // the three labels exist. The used label shows viewletCount formatted as megabytes; the
      // available label shows the account's available bytes.
      this.nameLabel.setText(Localizer.getInstance().format("publish.quota.name", new Object[]{this.userAccountInfo.getFirstName(), this.userAccountInfo.getLastName()}));
      this.usedLabel.setText(Localizer.getInstance().format("publish.quota.megabytes", QuotaPanel.formatMegabytes(viewletCount)));
      this.availableLabel.setText(Localizer.getInstance().format("publish.quota.megabytes", QuotaPanel.formatMegabytes(userAccountInfo.getBytesAvailable())));
      // A bar is updated only if it was created. The used bar compares bytes used with bytes
      // available; the other bar compares volumeInBytes with the same total.
      if(this.usedBar != null) {
         this.usedBar.updateUsage(this.userAccountInfo.getBytesUsed(), this.userAccountInfo.getBytesAvailable());
      }

      if(this.availableBar != null) {
         this.availableBar.updateUsage(volumeInBytes, this.userAccountInfo.getBytesAvailable());
      }

   }

   protected abstract JComponent createContent();

   protected JPanel createInfoPanel() {
      JPanel jpanel = new JPanel(new GridBagLayout());
      GridBagConstraints gridbagconstraints = new GridBagConstraints();
      gridbagconstraints.gridx = 0;
      gridbagconstraints.gridy = 0;
      // Row 0 holds the name label across both columns. Rows 1 and 2 each pair a caption at the
      // left (anchor WEST) with a value label at the right (anchor EAST, 10 pixels in), 3 pixels
      // below the row above.
      gridbagconstraints.gridwidth = 2;
      gridbagconstraints.anchor = 17;
      nameLabel = new JLabel(decode(""));
      jpanel.add(nameLabel, gridbagconstraints);
      gridbagconstraints.gridwidth = 1;
      gridbagconstraints.gridx = 0;
      ++gridbagconstraints.gridy;
      gridbagconstraints.insets.top = 3;
      gridbagconstraints.anchor = 17;
      jpanel.add(new JLabel(QuotaPanel.getLabelD()), gridbagconstraints);
      ++gridbagconstraints.gridx;
      gridbagconstraints.insets.left = 10;
      gridbagconstraints.anchor = 13;
      usedLabel = new JLabel(decode(""));
      jpanel.add(usedLabel, gridbagconstraints);
      gridbagconstraints.gridx = 0;
      ++gridbagconstraints.gridy;
      // The left inset is reset so that the second caption lines up under the first.
      gridbagconstraints.insets.left = 0;
      gridbagconstraints.anchor = 17;
      jpanel.add(new JLabel(QuotaPanel.getLabelE()), gridbagconstraints);
      ++gridbagconstraints.gridx;
      gridbagconstraints.insets.left = 10;
      gridbagconstraints.anchor = 13;
      availableLabel = new JLabel(decode(""));
      jpanel.add(availableLabel, gridbagconstraints);
      return jpanel;
   }

   protected JPanel createUsedBar() {
      // Storing the bar in the field is what lets updateStats update it.
      usedBar = new UsageRow(infoView, QuotaPanel.getLabelF());
      return usedBar;
   }

   protected JPanel createAvailableBar() {
      availableBar = new UsageRow(infoView, QuotaPanel.getLabelG());
      return availableBar;
   }
   /**
    * Each character is XORed with a key that repeats every five positions, so the result has the
    * input's length and applying it twice gives back the input.
    */
   private static String decode(String str) {
       char[] val = str.toCharArray();
       for(int i = 0, size = val.length;i < size;i++){
           val[i] = (char) (val[i] ^ ((i) % 5 == 0 ? 117 : (i) % 5 == 1 ? 21 : (i) % 5 == 2 ? 25 : (i) % 5 == 3 ? 87 : 108));
       }
       return new String(val);
   }
}
