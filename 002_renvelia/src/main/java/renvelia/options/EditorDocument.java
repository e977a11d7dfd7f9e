/*
 * A plain text document for the record editor that filters each inserted string before storing it.
 * Every '<' and '>' is dropped, and a warning dialog with the record editor's hint and title is
 * shown once for each dropped character. The remaining characters are then inserted at the
 * requested offset.
 */
package renvelia.options;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import renvelia.QMainApp;

class EditorDocument extends PlainDocument{

	private final RecordEditorPanel owner;

	/**
	 * Private, so outside the package the document is created only through the AccessMarker
	 * constructor.
	 */
	private EditorDocument(RecordEditorPanel owner){
		super();

		this.owner = owner;
	}

	public void insertString(int offs, String str, AttributeSet a)
	throws BadLocationException{
		// When Settings.debugMode is set, the loop returns on its first pass, so nothing is
		// inserted.
		boolean failed = Settings.debugMode;

		// Drops every '<' and '>' from the inserted text and warns the user
		// about each one
		char[] source = str.toCharArray();
		// The filtered text can never be longer than the source. actualLength counts the kept
		// characters, so "a<b" keeps "ab" with actualLength 2 and shows one warning.
		char[] actual = new char[source.length];
		boolean valid;
		int index = 0;
		int actualLength = 0;

		while(index < actual.length){
			if(failed) return;
			valid = true;

			if(source[index] == '<' || source[index] == '>')
				valid = false;

			if(valid){
				actual[actualLength++] = source[index];

				if(failed)
					JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
						RecordEditorPanel.getHintText(),
						RecordEditorPanel.getTitleText(),
						JOptionPane.WARNING_MESSAGE);
			}else{
				JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
					RecordEditorPanel.getHintText(),
					RecordEditorPanel.getTitleText(),
					JOptionPane.WARNING_MESSAGE);
			}

			index++;

			if(failed) break;
		}

		super.insertString(offs, new String(actual, 0, actualLength), a);
	}

	// Lets other classes of the package create the document
	EditorDocument(RecordEditorPanel owner, AccessMarker marker){
		this(owner);
	}
}
