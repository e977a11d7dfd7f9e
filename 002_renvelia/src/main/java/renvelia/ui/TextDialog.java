/*
 * Resizable dialog that shows a text string in a read-only HtmlPane inside a scroll pane, with a
 * ScrollOnShow listener attached when it is built. The text field is assigned before initLayout,
 * and createMainPanel reads that field to fill the pane.
 */
package renvelia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.component.ButtonDialog;
import renvelia.component.icon.HtmlPane;

public class TextDialog extends ButtonDialog {

	/**
	 * Preferred scroll pane size of 300 by 200 pixels; the dialog can be resized beyond it.
	 */
	private static final int defaultWidth = 300;
	protected static final int defaultHeight = 200;

	public TextDialog(Frame frame, String title, String text, boolean modal) {
		super(frame, title, modal, false);
		this.text = text;
		
		initLayout();
		setResizable(true);
		addComponentListener(new ScrollOnShow(this) );
	}

	/**
	 * 创建表示对话框的内容的组件。
	 * 
	 * @return 组件。
	 */
	protected JComponent createMainPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());

		textArea = new HtmlPane();
		textArea.setEditable(false);
		textArea.setText(text);
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(defaultWidth, defaultHeight));
		// The scroll pane goes in the BorderLayout center, so it takes all the space the dialog
		// gives the panel.
		mainPanel.add(scrollPane, "Center");

		return mainPanel;
	}
	/**
	 * Returns null until createMainPanel has built the pane.
	 */
	static HtmlPane getTextArea(TextDialog o) {
		return o.textArea;
	}
	// reverses the XOR masking of the embedded string constants
	private static String decodeString(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for (int i = 0; l > i; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 112;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 55;
				break;
			default:
				key = 2;
				break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c);
	}
	private String text;
	private HtmlPane textArea;
}
