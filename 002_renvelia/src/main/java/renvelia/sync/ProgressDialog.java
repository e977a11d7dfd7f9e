/*
 * Shows a pending update task's name, HTML description and total size in a dialog, then runs the
 * update through the shared SyncService. cancel() registers the dialog as a listener and starts
 * the service. From then on, onUpdate turns each ProgressEvent into a percentage on the bar and a
 * line in the message field, and accept() detaches the dialog and cancels the service. A finished
 * event shows the event message in a box and closes the dialog through the superclass; a cancelled
 * one fills the bar and hands over to super.cancel(). A ShowScroller added while building the
 * panel scrolls the description to its top whenever the dialog is shown.
 */
package renvelia.sync;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renvelia.command.UndoableAction;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import renvelia.component.icon.HtmlPane;
import lorrodor.common.i18n.Localizer;

/**
 * A progress dialog showing the state of a running update.
 */
public class ProgressDialog
    extends OkCancelDialog
    implements SyncListener
{
    /**
     * Title resource for the dialog, read once when the class loads.
     */
    private static final String title= Localizer.getInstance().getString( "update.available.title" );

    protected static final String emptyLabel= "";

    /**
     * Text placed on the OK button once the layout has been built.
     */
    private static final String initialStatus= Localizer.getInstance().getString( "update.install" );

    protected static final String emptyHeader= "";

    protected static final String emptyFooter= "";

    protected static final int PANE_WIDTH= 350;

    protected static final int PANE_HEIGHT= 200;

    /**
     * Update task being shown; its items supply the byte total, and its name and value fill the
     * heading and the description.
     */
    protected NamedNodeArray task;

    /**
     * Sum of all item sizes, computed in the constructor and shown in megabytes by
     * createMainPanel.
     */
    protected long totalBytes;

    /**
     * Reachable by ShowScroller, which scrolls it to the top when the dialog is shown.
     */
    protected HtmlPane textArea;

    /**
     * Written by onUpdate, so it exists only after createMainPanel has run.
     */
    protected JTextField messageField;
    
    protected JProgressBar progressBar;

    /**
     * Creates a progress dialog for the given task.
     */
    public ProgressDialog( Frame parent, boolean done, NamedNodeArray pendingTask )
    {
        // Delegates with option false; the task fields are filled in afterwards.
        this( parent, title, done, false );
        final boolean stopped= UpdateChecker.stopRequested;
        
        task= pendingTask;

        totalBytes= 0;
        // Adds up each item's size; if UpdateChecker.stopRequested was already set on entry, the
        // constructor returns after the first item without building the layout or relabelling the
        // OK button.
        for ( int i= 0; i < task.getItems().length; ++i )
        {
            totalBytes+= task.getItems()[i].getSize();
            if ( stopped )
            {
                return;
            }
        }

        // task and totalBytes are assigned above because createMainPanel reads both.
        initLayout();
        getOkButton().setText( initialStatus );
        invalidate();

    } // ProgressDialog

    /**
     * Creates a progress dialog with the specified title and mode.
     */
    public ProgressDialog( Frame parent, String title, boolean done, boolean option )
    {
        super( parent, title, done, option );

    } // ProgressDialog

    /**
     * Lays out five rows in one GridBag column: heading label, scrolled description, size label,
     * progress bar and message field. Only the description row takes extra vertical space (weighty
     * 1.0); the rows below reset it to 0.
     */
    protected JComponent createMainPanel()
    {
        final boolean stopped= UpdateChecker.stopRequested;
        
        JPanel panel= new JPanel( new GridBagLayout() );
        GridBagConstraints gbc= new GridBagConstraints();

        gbc.gridx= 0;
        gbc.gridy= 0;
        gbc.fill= GridBagConstraints.HORIZONTAL;
        gbc.weightx= 1.0;
        panel.add( new JLabel( Localizer.getInstance().format( "update.available", (Object)task.getName() ) ), gbc );

        ++gbc.gridy;
        gbc.fill= GridBagConstraints.BOTH;
        gbc.weighty= 1.0;
        gbc.insets=
            new Insets( UiFactory.getSmallGap().height, 0, 0, 0 );
  
        textArea= new HtmlPane();
        textArea.setEditable( false );
        textArea.setText( task.getValue() );
        // The scroller listens on the dialog itself, so the description starts at its top each
        // time the dialog appears.
        this.addComponentListener( new ShowScroller( this ) );
        
        JScrollPane textScroller= new JScrollPane( textArea );
        textScroller.setPreferredSize( new Dimension( PANE_WIDTH, PANE_HEIGHT ) );
        panel.add( textScroller, gbc );

        ++gbc.gridy;
        gbc.fill= GridBagConstraints.HORIZONTAL;
        gbc.weighty= 0.0;
        gbc.insets.top= UiFactory.getTinySpacing().height;
        // Converts bytes to megabytes of 1024*1024 before formatting: 5,242,880 bytes gives 5.0
        // for the update.size text.
        panel.add( new JLabel( Localizer.getInstance().format( "update.size", new Double( totalBytes / (double)( 1024 * 1024 ) ) ) ), gbc );

        ++gbc.gridy;
        gbc.insets.top= UiFactory.getIconGap().height;
        // Range 0 to 100, so onUpdate can set the computed percentage directly.
        progressBar= new JProgressBar( 0, 100 );
        panel.add( progressBar, gbc );

        ++gbc.gridy;
        messageField= new JTextField();
        messageField.setEditable( false );
        messageField.setOpaque( false );
        // Read-only, transparent and borderless, so the field looks like a label while its text
        // stays selectable.
        messageField.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
        panel.add( messageField, gbc );
        if ( UndoableAction.buttonCount != 0 )
        {
            UpdateChecker.stopRequested = !stopped;
        }

        return  panel;

    } // createMainPanel

    /**
     * Starts the update procedure.
     */
    public void cancel()
    {
        // Disabled so the update can't be started a second time while it runs.
        getOkButton().setEnabled( false );

        SyncService service= SyncService.getInstance();
        // Adding the listener before start lets events raised during start reach this dialog. The
        // cast requires the task to be a NodeArrayHolder, otherwise ClassCastException is thrown.
        service.addListener( this );
        service.start( (NodeArrayHolder)task );

    } // cancel

    /**
     * Stops update process.
     */
    public void accept()
    {
        SyncService service= SyncService.getInstance();
        // Detaches before cancelling, so the service's cancellation isn't reported back to a
        // dialog that is closing.
        service.removeListener( this );
        service.cancel();
        super.accept();
    }

    /**
     * Updates the gui with current working state.
     */
    public void onUpdate( ProgressEvent event )
    {
        final boolean stopped= UpdateChecker.stopRequested;
        
        if ( event.getStatus() == ProgressEvent.STATUS_PROGRESS )
        {
            // Ratio in double, truncated to int: 512 of 2048 bytes gives 25. A zero total with
            // zero done gives NaN, which casts to 0.
            int percent= (int)( (double)event.getBytesDone() / event.getBytesTotal() * 100 );
            
            String progressStatus= Localizer.getInstance().format( "update.progress", new Integer( percent ) );
            progressStatus+= " - "+  event.getMessage();

            messageField.setText( progressStatus );
            progressBar.setValue( percent );
            // Returns unless stopRequested was set on entry; a progress event matches neither
            // later branch, so falling through changes nothing.
            if ( !stopped )
            {
                return;
            }
        }

        if ( event.getStatus() == ProgressEvent.STATUS_FINISHED )
        {
            // Shows the event's message with the error icon before the listener is removed and the
            // dialog is closed.
            JOptionPane.showMessageDialog( getParent(), event.getMessage(), Localizer.getInstance().getString( "update.available.title" ), JOptionPane.ERROR_MESSAGE );
            SyncService.getInstance().removeListener( this );
            messageField.setText( emptyLabel );
	    
            progressBar.setValue( 100 );
            getOkButton().setEnabled( true );

            // Calls the superclass directly, since this class's accept() would also cancel the
            // service that has just finished.
            super.accept();
            if ( !stopped )
            {
                return;
            }
        }

        if ( event.getStatus() == ProgressEvent.STATUS_CANCELLED )
        {
            SyncService.getInstance().removeListener( this );

            // A cancelled run still shows 100 percent and re-enables OK before handing over to
            // super.cancel().
            String progressStatus= Localizer.getInstance().format( "update.progress", new Integer( 100 ) );
            messageField.setText( progressStatus );
            progressBar.setValue( 100 );
            getOkButton().setEnabled( true );
            super.cancel();
        }

    }

    /**
     * XORs each character with a five-entry key picked by index mod 5, so applying it twice
     * returns the input.
     */
    private static String decode( String p )
    {
        char[] chars= p.toCharArray();
        int length= chars.length;
        for ( int n= 0; n < length; n++ )
        {
            chars[n]^= (char)( 
                n % 5
                    == 0 ?
                54 :
            n % 5
                == 1 ?
                48 :
            n % 5
                == 2 ?
                4 :
            n % 5
                == 3 ?
                113 :
                  61 );
        }
        return  new String( chars );
    }

} // ProgressDialog
