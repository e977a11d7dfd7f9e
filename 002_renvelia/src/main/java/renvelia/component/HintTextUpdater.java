package renvelia.component;

/**
 *  Toggles the status label between the quoted title and an empty text.
 */
class HintTextUpdater implements Runnable
{
    private String quotedText;

    final private KeyComboDialog owner;

    HintTextUpdater (final KeyComboDialog dialogArg)
    {
        owner = dialogArg;
        quotedText = new StringBuffer ()
            .append ("\"")
            .append (KeyComboDialog.getRecordingText ())
            .append ("\"")
            .toString ();
    }

    public void run ()
    {
        /// only update while recording
        if (KeyComboDialog.isRecording (owner))
        {
            /// update the hint text
            if (KeyComboDialog.getStatusLabel (owner).getText ().equals (quotedText))
            {
                /// clear the label display
                KeyComboDialog.getStatusLabel (owner).setText ("");
            }
            else
            {
                /// display the available text
                KeyComboDialog.getStatusLabel (owner).setText (quotedText);
            }
        }
    }
}
