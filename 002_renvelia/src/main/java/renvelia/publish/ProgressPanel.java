/*
 * Builds a titled panel with a full-width progress bar above a row that holds a left-aligned
 * primary label and a right-aligned secondary label, with stretching glue between them. Callers
 * drive the bar through getProgressBar and change the two texts through the setters.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

public class ProgressPanel
extends JPanel
{
  private JProgressBar progressBar;
  private JLabel primaryLabel;
  private JLabel secondaryLabel;

  public ProgressPanel(String title)
  {
    setLayout(new GridBagLayout());
    
    this.progressBar = new JProgressBar();
    this.primaryLabel = new JLabel(xorDecode(""));
    this.secondaryLabel = new JLabel(xorDecode(""));
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0D;
    gbc.gridwidth = 3;
    // Fill 2 is GridBagConstraints.HORIZONTAL, so the bar stretches to the panel width across all
    // three columns.
    gbc.fill = 2;
    gbc.insets.left = 12;
    gbc.insets.right = 12;
    add(this.progressBar, gbc);
    
    gbc.gridx = 0;
    gbc.gridy += 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0D;
    gbc.fill = 2;
    // Anchor 17 is WEST. The same constraints object is reused, so insets.top stays 5 for the
    // whole label row.
    gbc.anchor = 17;
    gbc.insets.top = 5;
    add(this.primaryLabel, gbc);
    
    gbc.gridx = 1;
    gbc.weightx = 1.0D;
    gbc.fill = 2;
    add(Box.createGlue(), gbc);
    
    gbc.gridx = 2;
    // Anchor 13 is EAST and fill 0 is NONE, so the secondary label keeps its preferred size on the
    // right edge while the glue in column 1 takes the spare width.
    gbc.anchor = 13;
    gbc.weightx = 0.0D;
    gbc.fill = 0;
    add(this.secondaryLabel, gbc);
    
    setBorder(new TitledBorder(title));
  }
  
  public JProgressBar getProgressBar()
  {
    return this.progressBar;
  }
  
  public void setPrimaryText(String text)
  {
    this.primaryLabel.setText(text);
  }
  
  public void setSecondaryText(String text)
  {
    this.secondaryLabel.setText(text);
  }
  
  // Decodes a string obfuscated with a repeating five-character XOR key.
  private static String xorDecode(String in)
  {
    char[] xorKey = { '4', 'X', '\035', 'o', '3' };
    char[] well = in.toCharArray();
    int i = 0;
    for (int L = well.length; i < L; i++) {
      well[i] = ((char)(well[i] ^ xorKey[(i % xorKey.length)]));
    }
    return new String(well);
  }
}
