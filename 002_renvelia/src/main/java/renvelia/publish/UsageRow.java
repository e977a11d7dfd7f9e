/*
 * Shows one titled usage row: a bordered bar colored by how full the quota is, with used megabytes
 * on the left and free megabytes on the right. Colors and number formatting come from QuotaPanel's
 * static getters. updateUsage refreshes the bar and both labels together from a used byte count
 * and a total.
 */
package renvelia.publish;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import lorrodor.common.i18n.Localizer;

class UsageRow
  extends JPanel
{
  protected JLabel usedLabel;
  protected JLabel freeLabel;
  protected ProgressBar usageBar;
  private final QuotaPanel parent;
  
  public UsageRow(QuotaPanel parent, String title)
  {
    super(new GridBagLayout());
    
    this.parent = parent;
    
    GridBagConstraints gbc = new GridBagConstraints();
    
    this.usageBar = new ProgressBar();
    this.usageBar.setForeground(QuotaPanel.getForegroundColor());
    this.usageBar.setBackground(QuotaPanel.getBackgroundColor());
    this.usageBar.setBorder(new LineBorder(QuotaPanel.getBorderColor(), 1));
    this.usedLabel = new JLabel(xorDecode(""));
    this.freeLabel = new JLabel(xorDecode(""));
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0D;
    gbc.gridwidth = 3;
    // Fill 2 (HORIZONTAL) spans the bar over all three columns. The glue added later in column 1
    // takes the spare width, so the free label sits at the right edge.
    gbc.fill = 2;
    gbc.insets.left = 10;
    gbc.insets.right = 10;
    add(this.usageBar, gbc);
    
    gbc.gridx = 0;
    gbc.gridy += 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0D;
    gbc.fill = 2;
    gbc.anchor = 17;
    gbc.insets.top = 5;
    add(this.usedLabel, gbc);
    
    gbc.gridx = 1;
    gbc.weightx = 1.0D;
    gbc.fill = 2;
    add(Box.createGlue(), gbc);
    
    gbc.gridx = 2;
    gbc.anchor = 13;
    gbc.weightx = 0.0D;
    gbc.fill = 0;
    add(this.freeLabel, gbc);
    
    setBorder(new TitledBorder(title));
  }
  
  public void updateUsage(long used, long total)
  {
    // For example, 450 of 500 bytes gives 0.9, which is red, and 250 of 500 gives 0.5, which is
    // green. A total of 0 makes the ratio Infinity or NaN, and both fall through to red.
    float usedRatio = (float)used / (float)total;
    
    Color barColor = null;
    if (usedRatio < 0.6F)
    {
      barColor = QuotaPanel.getGreenColor();
    }
    else if (usedRatio < 0.8F)
    {
      barColor = QuotaPanel.getAmberColor();
    }
    else
    {
      barColor = QuotaPanel.getRedColor();
    }
    this.usageBar.setBarColor(barColor);
    
    this.usageBar.setProgress(usedRatio);
    
    // Free is not clamped, so a used count above the total shows a negative free size.
    long free = total - used;
    
    this.usedLabel.setText(Localizer.getInstance().format("publish.quota.usedMegabytes", (Object)QuotaPanel.formatMegabytes(used)));
    this.freeLabel.setText(Localizer.getInstance().format("publish.quota.freeMegabytes", (Object)QuotaPanel.formatMegabytes(free)));
  }
  
  // Decodes a string obfuscated with a repeating five-character XOR key.
  private static String xorDecode(String in)
  {
    char[] xorKey = { '\013', 'P', '\n', 'C', '2' };
    char[] well = in.toCharArray();
    int i = 0;
    for (int L = well.length; i < L; i++) {
      well[i] = ((char)(well[i] ^ xorKey[(i % xorKey.length)]));
    }
    return new String(well);
  }
}
