/*
 * Hosts a card layout that takes one publish through a quota check. startTask shows the progress
 * card with a running bar and starts a size-check thread. updateQuota then picks a result card
 * from the projected account usage and enables or disables the parent window's action button,
 * while showError resets the bar and reports an exception. Card pages receive this panel and the
 * account type. Localized texts, colors and megabyte formatting are shared through the
 * package-level static getters. The card names passed to add must match those passed to show.
 */
package renvelia.publish;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import renvelia.activation.LicenseManager;
import renvelia.ui.CardLayoutManager;
import renvelia.viewletfarm.QVFUserAccountInfo;
import renvelia.wizard.ParentWindow;
import lorrodor.common.i18n.Localizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class QuotaPanel
  extends JPanel
{
  private static Logger logger = LogManager.getLogger(xorDecode(""));
  
  private static final String blank1 = "";
  private static final String blank2 = "";
  private static final String blank3 = "";
  private static final String blank4 = "";
  private static final String blank5 = "";
  /**
   * Each localized text is looked up once, when the class is initialized, so a later locale change
   * does not reach these constants.
   */
  private static final String greenText = Localizer.getInstance().getString("publish.quota.check.title");
  private static final String labelB = Localizer.getInstance().getString("publish.quota.check.description");
  private static final String labelC = Localizer.getInstance().getString("publish.progress");
  
  private static final String blank6 = "";
  
  private static final String labelD = Localizer.getInstance().getString("publish.quota.used");
  
  private static final String labelE = Localizer.getInstance().getString("publish.quota.available");
  
  private static final String labelF = Localizer.getInstance().getString("publish.quota.now");
  private static final String labelG = Localizer.getInstance().getString("publish.quota.after");
  private static final String labelH = Localizer.getInstance().getString("publish.quota.low.title");
  private static final String labelI = Localizer.getInstance().getString("publish.quota.low.description");
  private static final String blank7 = "";
  private static final String labelJ = Localizer.getInstance().getString("publish.quota.account");
  
  private static final String labelK = Localizer.getInstance().getString("publish.quota.account.text");
  
  private static final String labelL = Localizer.getInstance().getString("publish.quota.mid.title");
  
  private static final String labelM = Localizer.getInstance().getString("publish.quota.mid.description");
  
  private static final String blank8 = "";
  private static final String labelN = Localizer.getInstance().getString("publish.quota.space");
  
  private static final String labelO = Localizer.getInstance().getString("publish.quota.space.text");
  
  private static final String labelP = Localizer.getInstance().getString("publish.quota.full.title");
  
  private static final String labelQ = Localizer.getInstance().getString("publish.quota.full.description");
  
  private static final String blank9 = "";
  
  /**
   * labelS and labelT read the same keys as labelN and labelO.
   */
  private static final String labelS = Localizer.getInstance().getString("publish.quota.space");
  
  private static final String labelT = Localizer.getInstance().getString("publish.quota.space.text");
  private static final String labelR = Localizer.getInstance().getString("publish.quota.full.retry");
  
  private static final String labelA = Localizer.getInstance().getString("publish.quota.classic.title");
  
  private static final String labelBB = Localizer.getInstance().getString("publish.quota.classic.description");
  
  private static final String labelCC = Localizer.getInstance().getString("publish.quota.classic.text");
  
  private static final String blank10 = "";
  private static final String blank11 = "";
  private static final String blank12 = "";
  /**
   * These three colors back the usage bar thresholds in UsageRow: green below 60 percent, amber
   * below 80 percent, red from there up.
   */
  private static final Color greenColor = new Color(8, 201, 3);
  private static final Color amberColor = new Color(255, 202, 32);
  private static final Color redColor = new Color(255, 31, 36);
  private static final Color foregroundColor = Color.BLACK;
  private static final Color borderColor = Color.BLACK;
  private static final Color backgroundColor = Color.WHITE;
  private static NumberFormat sizeFormat = null;
  private ParentWindow parent;
  
  static
  {
    sizeFormat = NumberFormat.getNumberInstance();
    
    // Uses the default locale and exactly one fraction digit, so sizes read like 12.0 rather than
    // 12.
    sizeFormat.setMinimumFractionDigits(1);
    sizeFormat.setMaximumFractionDigits(1);
    // The cast is guarded because getNumberInstance is only declared to return a NumberFormat.
    if ((sizeFormat instanceof DecimalFormat)) {
      ((DecimalFormat)sizeFormat).setDecimalSeparatorAlwaysShown(true);
    }
  }
  
  private CardLayoutManager cardLayout = null;
  private ProgressDialog progressPage;
  private InfoTextPanel lowUsagePage;
  private StatusTextPanel midUsagePage;
  private LinkInfoPanel fullUsagePage;
  private SimpleInfoDialog overflowPage;
  private int accountType;
  /**
   * Holds the viewlet most recently passed to startTask.
   */
  protected ViewletItem currentTask;
  
  public QuotaPanel(ParentWindow parentWindow, int accountType)
  {
    this.parent = parentWindow;
    this.accountType = accountType;
    
    this.cardLayout = new CardLayoutManager();
    
    setLayout(this.cardLayout);
    
    // The cards are named progress, low, mid, full and overflow. updateQuota switches among them
    // by these names, and progress is shown first.
    this.progressPage = new ProgressDialog(this, accountType);
    add(this.progressPage, "progress");
    
    this.lowUsagePage = new InfoTextPanel(this, accountType);
    add(this.lowUsagePage, "low");
    
    this.midUsagePage = new StatusTextPanel(this, accountType);
    add(this.midUsagePage, "mid");
    
    this.fullUsagePage = new LinkInfoPanel(this, accountType);
    add(this.fullUsagePage, "full");
    
    this.overflowPage = new SimpleInfoDialog(this, accountType);
    add(this.overflowPage, "overflow");
    
    this.cardLayout.show(this, "progress");
  }
  
  /**
   * Records the viewlet, returns to the progress card and sets the bar to indeterminate with a
   * maximum of 100, so a later updateQuota that sets 100 fills it. The size check runs on its own
   * thread, which is given this panel and the viewlet.
   */
  public void startTask(ViewletItem viewlet)
  {
    this.currentTask = viewlet;
    
    this.cardLayout.show(this, "progress");
    
    JProgressBar progressBar = this.progressPage.getProgressBar();
    progressBar.setMaximum(100);
    progressBar.setIndeterminate(true);
    
    new ViewletSizeCheckThread(this, viewlet).start();
  }
  
  /**
   * Stops the indeterminate animation and empties the bar before showing the exception message in
   * a modal dialog. The dialog blocks the calling thread until it is dismissed.
   */
  protected void showError(Exception error)
  {
    JProgressBar progressBar = this.progressPage.getProgressBar();
    
    progressBar.setIndeterminate(false);
    progressBar.setValue(0);
    
    JOptionPane.showMessageDialog(this, error.getMessage());
  }
  
  // Shows the card matching the account usage after the pending upload.
  protected void updateQuota(QVFUserAccountInfo accountInfo, long pendingSize, boolean isUpdated, long sizeToReplace)
  {
    // A nonzero PublishItem.counter changes two things below: the replaced size is never
    // subtracted, and every path then ends on the full card with the button disabled.
    int panelIndex = PublishItem.counter;
    
    JProgressBar progressBar = this.progressPage.getProgressBar();
    progressBar.setIndeterminate(false);
    progressBar.setValue(100);
    
    long newBytesUsed = 0L;
    // For example, with 400 MB used, 150 MB pending and 100 MB being replaced, an update gives 450
    // MB, while a new item gives 550 MB.
    if (isUpdated) {
      newBytesUsed = accountInfo.getBytesUsed() + (pendingSize - sizeToReplace);
    } else {
      newBytesUsed = accountInfo.getBytesUsed() + pendingSize;
    }
    if (panelIndex != 0) {
      newBytesUsed = accountInfo.getBytesUsed() + pendingSize;
    }
    // This is float division: with 500 MB available, those totals give ratios of 0.9 and 1.1. Zero
    // available bytes yields Infinity or NaN, and both fail the comparisons below, so they land on
    // the full card.
    float usageRatio = (float)newBytesUsed / (float)accountInfo.getBytesAvailable();
    // A classic account without a license match shows the overflow card with the action button
    // disabled. When the counter is nonzero the method does not return here, and a usage card
    // replaces the overflow card.
    if (accountInfo.isClassic()) {
      if (!LicenseManager.getInstance().getMatched())
      {
        this.parent.getActionButton().setEnabled(false);
        
        this.cardLayout.show(this, "overflow");
        if (panelIndex == 0)
        {
          this.parent.refreshState();
          
          return;
        }
      }
    }
    // Below 80 percent the low card is shown with the button enabled. With a nonzero counter,
    // control falls into the next check, which is then also true.
    if (usageRatio < 0.8F)
    {
      this.parent.getActionButton().setEnabled(true);
      
      this.lowUsagePage.updateStats(accountInfo, pendingSize, newBytesUsed, usageRatio);
      
      this.cardLayout.show(this, "low");
      if (panelIndex == 0)
      {
        this.parent.refreshState();
        
        return;
      }
    }
    // From 80 percent up to, but not including, 100 percent the mid card is shown. A nonzero
    // counter swaps it at once for the full card and disables the button.
    if (usageRatio < 1.0F)
    {
      this.parent.getActionButton().setEnabled(true);
      
      this.midUsagePage.updateStats(accountInfo, pendingSize, newBytesUsed, usageRatio);
      
      this.cardLayout.show(this, "mid");
      if (panelIndex != 0)
      {
        this.parent.getActionButton().setEnabled(false);
        
        this.fullUsagePage.updateStats(accountInfo, pendingSize, newBytesUsed, usageRatio);
        
        this.cardLayout.show(this, "full");
      }
    }
    else
    {
      // At 100 percent or more, or with a NaN ratio, publishing is disabled and the full card
      // shows the projected numbers.
      this.parent.getActionButton().setEnabled(false);
      
      this.fullUsagePage.updateStats(accountInfo, pendingSize, newBytesUsed, usageRatio);
      
      this.cardLayout.show(this, "full");
    }
    // The parent window re-reads its state after the button change. Each early return above makes
    // the same call first.
    this.parent.refreshState();
  }
  
  /**
   * Converts bytes to binary megabytes (1048576 per MB) with one fraction digit. For example,
   * 1572864 bytes gives 1.5 and 0 gives 0.0, using the default locale's decimal separator.
   */
  protected static String formatMegabytes(long bytes)
  {
    return sizeFormat.format(bytes / 1048576.0D);
  }
  
  /**
   * These package-level getters expose the shared texts and colors to other classes in the
   * package; UsageRow, for example, reads the colors.
   */
  static String getGreenText()
  {
    return greenText;
  }
  
  static String getLabelB()
  {
    return labelB;
  }
  
  static String getLabelC()
  {
    return labelC;
  }
  
  static String getLabelD()
  {
    return labelD;
  }
  
  static String getLabelE()
  {
    return labelE;
  }
  
  static String getLabelF()
  {
    return labelF;
  }
  
  static String getLabelG()
  {
    return labelG;
  }
  
  static String getLabelH()
  {
    return labelH;
  }
  
  static String getLabelI()
  {
    return labelI;
  }
  
  static String getLabelJ()
  {
    return labelJ;
  }
  
  static String getLabelK()
  {
    return labelK;
  }
  
  static String getLabelL()
  {
    return labelL;
  }
  
  static String getLabelM()
  {
    return labelM;
  }
  
  static String getLabelN()
  {
    return labelN;
  }
  
  static String getLabelO()
  {
    return labelO;
  }
  
  static String getLabelP()
  {
    return labelP;
  }
  
  static String getLabelQ()
  {
    return labelQ;
  }
  
  static String getLabelR()
  {
    return labelR;
  }
  
  static String getLabelS()
  {
    return labelS;
  }
  
  static String getLabelT()
  {
    return labelT;
  }
  
  static Color getForegroundColor()
  {
    return foregroundColor;
  }
  
  static Color getBackgroundColor()
  {
    return backgroundColor;
  }
  
  static Color getBorderColor()
  {
    return borderColor;
  }
  
  static Color getGreenColor()
  {
    return greenColor;
  }
  
  static Color getAmberColor()
  {
    return amberColor;
  }
  
  static Color getRedColor()
  {
    return redColor;
  }
  
  static String getLabelA()
  {
    return labelA;
  }
  
  static String getLabelBB()
  {
    return labelBB;
  }
  
  static String getLabelCC()
  {
    return labelCC;
  }
  
  // Decodes a string obfuscated with a repeating five-character XOR key.
  private static String xorDecode(String in)
  {
    char[] xorKey = { '<', '1', '\016', '_', 'k' };
    char[] well = in.toCharArray();
    int i = 0;
    for (int L = well.length; i < L; i++) {
      // The key index wraps at i modulo 5, so index 5 reuses the first key char.
      well[i] = ((char)(well[i] ^ xorKey[(i % xorKey.length)]));
    }
    return new String(well);
  }
}
