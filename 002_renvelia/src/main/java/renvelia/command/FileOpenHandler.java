/*
 * Reacts to the end of a save task run for a SaveAsCommand. It reads the task's Boolean result
 * together with its "file" and "event" properties. On success the file goes to the main window's
 * recent list, the title is refreshed, the triggering source is run if it is an UndoableAction,
 * and the editor rebinds its document. On failure the owner shows an error with no exception.
 * Start events are ignored.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.io.File;

import renvelia.QMainApp;
import renvelia.component.DocumentView;

import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

class FileOpenHandler implements TaskListener {
    private final SaveAsCommand owner;
    
    public void taskStarted(TaskEvent event) {
    }

    public void taskFinished(TaskEvent event) {
        // The result must be a non-null Boolean, and on success "file" must be set, because its
        // absolute path is read below.
        boolean saved = ((Boolean)event.getResult()).booleanValue();
        File file = (File)event.getProperty("file");
        ActionEvent actionEvent = (ActionEvent)event.getProperty("event");
        
        if (saved) {
            QMainApp.getMainWindow().addRecentFile(file.getAbsolutePath(), true);
            QMainApp.getMainWindow().updateTitle();

            // The "event" property may be absent, in which case no follow-up action is run.
            if (actionEvent != null) {
                if (actionEvent.getSource() instanceof UndoableAction)
                    ((UndoableAction)actionEvent.getSource()).execute();                
            }
            
            DocumentView view = owner.getEditorComponent();
            if (view != null)
                view.bindDocument();
        } else {
            owner.showError((Exception)null);
        }
    }

    private FileOpenHandler(SaveAsCommand owner) {
        this.owner = owner;
    }

    /**
     * The token argument is ignored, and construction delegates to the private constructor.
     */
    FileOpenHandler(SaveAsCommand owner, HandlerToken token) {
        this(owner);
    }

    /**
     * Restores an XOR-masked string constant.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            // The mask repeats every five characters, and applying the routine twice returns the
            // input.
            switch (i % 5) {
                case 0:  mask = 54;  break;
                case 1:  mask = 45;  break;
                case 2:  mask = 5;   break;
                case 3:  mask = 81;  break;
                default: mask = 19;  break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars);
    }
}
