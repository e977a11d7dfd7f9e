/*
 * Shows the progress of publishing one item and reacts to publish events. The constructor
 * registers the panel with the PublishManager singleton as a listener. showItem resets the
 * progress monitor and flags for a new item and at once hands the item to the manager.
 * publishChanged later turns manager events into PublishEvent2 notifications for the
 * ViewletListener callback. Below the progress display, a card panel shows either a warning view
 * or an empty panel.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.QMainApp;
import renvelia.wizard.BaseButton;
import renvelia.command.SaveCommand;
import renvelia.export2.UndoController;
import renvelia.ui.CardLayoutManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.progress.ProgressProxy;
import lorrodor.common.util.ProgressMonitor;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PublishProgressPanel extends BaseButton implements PublishListener2 {
   private static Logger log = LogManager.getLogger(decode(""));
   private static final String TITLE_TEXT = Localizer.getInstance().getString("publish.upload.title");
   private static final String STATUS_TEXT = Localizer.getInstance().getString("publish.upload.description");
   private static final String CANCEL_TIP = Localizer.getInstance().getString("publish.progress");
   private static final String DONE_TEXT = Localizer.getInstance().getString("publish.upload.sending");
   private static final String EMPTY_TEXT = "";
   private static final String RETRY_TEXT = Localizer.getInstance().getString("publish.upload.saving");
   /**
    * The state field takes these values: showItem sets 0, showRetry sets 1 and showDone sets 2.
    */
   private static final int STATE_IDLE = 0;
   private static final int STATE_RUNNING = 1;
   private static final int STATE_FINISHED = 2;
   private int state;
   private ProgressPanel progressPanel;
   private ProgressMonitor progressBar;
   private ProgressProxy progressTimer;
   private ViewletListener callback;
   private QPublishedViewletInfo viewletInfo;
   /**
    * started keeps startPublish from starting the monitor twice; showItem clears it for each new
    * item.
    */
   private boolean started;
   private boolean finished;
   private PublishItem currentItem;
   private JPanel cardPanel;
   private CardLayoutManager cardLayout;

   public PublishProgressPanel(ViewletListener callback) {
      super(TITLE_TEXT, STATUS_TEXT, false);
      this.callback = callback;
      // Because registration happens in the constructor, the panel receives manager events from
      // the moment it exists.
      PublishManager.getInstance().addListener(this);
      this.getContentPanel().add(this.createProgressPanel(), decode(""));
   }

   protected JComponent createProgressPanel() {
         JPanel jpanel = new JPanel(new GridBagLayout());
         // The monitor is built with this panel and a null second argument, then wrapped in a
         // ProgressProxy. showItem installs the proxy through QMainApp.setSettings and
         // resetPublish removes it.
         this.progressBar = new ProgressBarUpdaterAlt(this, null);
         this.progressTimer = new ProgressProxy(this.progressBar);
         GridBagConstraints gridbagconstraints = new GridBagConstraints();
         gridbagconstraints.gridx = 0;
         gridbagconstraints.gridy = 0;
         gridbagconstraints.weightx = 1.0D;
         gridbagconstraints.weighty = 0.0D;
         // Fill 2 is HORIZONTAL with no vertical weight, so the progress display keeps its height.
         // The card panel below (fill BOTH, weighty 1) takes the spare space.
         gridbagconstraints.fill = 2;
         this.progressPanel = new ProgressPanel(CANCEL_TIP);
         jpanel.add(this.progressPanel, gridbagconstraints);
         ++gridbagconstraints.gridy;
         gridbagconstraints.insets.top = 20;
         gridbagconstraints.weighty = 1.0D;
         gridbagconstraints.fill = 1;
         this.cardLayout = new CardLayoutManager();
         this.cardPanel = new JPanel(this.cardLayout);
         WarningIconPanel warningPanel = new WarningIconPanel();
         JScrollPane scrollPane = new JScrollPane(warningPanel);
         // The card names "warning" and "none" must match the names passed to cardLayout.show in
         // showItem.
         this.cardPanel.add(scrollPane, "warning");
         this.cardPanel.add(new JPanel(), "none");
         jpanel.add(this.cardPanel, gridbagconstraints);
         return jpanel;

   }

   public void showItem(PublishItem listener) {
	   log.info(decode(""));
       PublishProgressPanel.this.currentItem = listener;
       // Everything left over from the previous item is reset first: state, flags, cancel state,
       // value, message and the cancel button.
       PublishProgressPanel.this.state = 0;
       PublishProgressPanel.this.finished = false;
       PublishProgressPanel.this.started = false;
       PublishProgressPanel.this.progressBar.setCancelled(false);
       PublishProgressPanel.this.progressBar.setValue(0);
       PublishProgressPanel.this.progressBar.setMessage("");
       PublishProgressPanel.this.progressBar.setCancelEnabled(true);
       // The warning card stays visible only when the boolean setting (default true) is on, the
       // item is a ViewletLinkItem and PublishItem.counter is 0. A nonzero counter switches
       // straight to the empty card, as does any other item type.
       if(SystemInfo.getInstance().getBoolean(decode(""), true) && PublishProgressPanel.this.currentItem instanceof ViewletLinkItem) {
           PublishProgressPanel.this.cardLayout.show(PublishProgressPanel.this.cardPanel, "warning");
           if(PublishItem.counter != 0) {
               PublishProgressPanel.this.cardLayout.show(PublishProgressPanel.this.cardPanel, "none");
           }
       }
       else {
    	   PublishProgressPanel.this.cardLayout.show(PublishProgressPanel.this.cardPanel, "none");
       }

       // The proxy is installed before showDone passes the item to the manager.
       QMainApp.setSettings(PublishProgressPanel.this.progressTimer);
       PublishProgressPanel.this.progressPanel.setPrimaryText(PublishProgressPanel.DONE_TEXT);
       PublishProgressPanel.this.progressPanel.setSecondaryText("");
       PublishProgressPanel.this.showDone();
}

   public boolean startPublish() {
      // Returns true only for the first call after showItem while cancelling is enabled. Later
      // calls, or calls after cancelling was disabled, return false and do not restart the
      // monitor.
      if(this.progressBar.isCancelEnabled() && !this.started) {
         this.started = true;
         log.info(decode(""));
         this.progressBar.start();
         return true;
      } else {
         return false;
      }
   }

   protected void resetPublish() {
      // Passing null removes the monitor that showItem installed.
      QMainApp.setSettings((ProgressMonitor)null);
      this.progressPanel.setPrimaryText("");
   }

   protected void showDone() {
      // The state is set to 2 before the manager is asked to process currentItem.
      this.state = 2;
      PublishManager.getInstance().processItem(this.currentItem);
   }

   protected void showRetry() {
      // The saving text is shown, then the save command runs with a null event.
      this.state = 1;
      this.progressPanel.setPrimaryText(RETRY_TEXT);
      this.progressPanel.setSecondaryText("");
      QMainApp.getMainWindow().getDocument().getModel2();
      SaveCommand.saveCommand.actionPerformed(null);
   }

   public void publishChanged(PublishEvent event) {
      // The counter is read once so that every check below uses the same value.
      int k3 = PublishItem.counter;
	   // Type 5 carries an Exception, and a non-null one is forwarded as a PublishEvent2 with
	   // arguments 1 and 0 plus the error. With the counter at 0 the method stops here; otherwise
	   // it moves on to the type 4 check, which a type 5 event does not match.
	   if(event.getType() == 5) {
         Exception error = (Exception)event.getValue();
         if(error != null) {
            PublishEvent2 ex = new PublishEvent2(this, 1, 0);
            ex.setError(error);
            this.callback.onViewletEvent(ex);
         }
         if(k3 == 0) {
        	 return;
         }
      }

      // Type 4 carries a QPublishedViewletInfo, which is stored and written into the current
      // document's model; a null value does nothing more.
      if(event.getType() == 4) {
         this.viewletInfo = (QPublishedViewletInfo)event.getValue();
         if(this.viewletInfo != null) {
            UndoController controller = QMainApp.getMainWindow().getDocument();
            QMainApp.getMainWindow().getDocument().getModel2().setPublishedInfo(this.viewletInfo);
            // If the document is clean at this point, it is saved through showRetry. With the
            // counter at 0 that ends the handling; with a nonzero counter the reset and callback
            // below also run.
            if(controller.isClean()) {
               log.info(decode(""));
               showRetry();
               if(k3 == 0) {
            	   return;
               }
            }

            // The monitor is removed, and the callback receives a PublishEvent2 with arguments 1
            // and 2 that carries the info.
            this.resetPublish();
            PublishEvent2 event1_2_ = new PublishEvent2(this, 1, 2);
            event1_2_.setViewletInfo(this.viewletInfo);
            this.callback.onViewletEvent(event1_2_);
         }
      }

   }

   /**
    * These static accessors let other classes in the package read the private fields of a given
    * panel.
    */
   static ProgressPanel getProgressPanel(PublishProgressPanel panel) {
      return panel.progressPanel;
   }

   static int getState(PublishProgressPanel panel) {
      return panel.state;
   }

   static QPublishedViewletInfo getViewletInfo(PublishProgressPanel panel) {
      return panel.viewletInfo;
   }

   static ViewletListener getCallback(PublishProgressPanel panel) {
      return panel.callback;
   }

   /**
    * Each character is XORed with a key that repeats every five positions, so the result has the
    * input's length and applying it twice gives back the input.
    */
   private static String decode(String str) {
       char[] val = str.toCharArray();
       for(int i = 0, size = val.length;i < size;i++){
           val[i] = (char) (val[i] ^ ((i) % 5 == 0 ? 8 : (i) % 5 == 1 ? 40 : (i) % 5 == 2 ? 119 : (i) % 5 == 3 ? 65 : 60));
       }
       return new String(val);
   }
}
