/*
 * Shows a text popup near a point on a component and hides it on any click, press or release
 * inside it. Each create method builds the popup and shows it at once with display(-1), filling in
 * the default width and background colour where they are omitted. The constructor joins the
 * optional title to the text and wraps them in an HtmlPane inside a black-bordered panel. It puts
 * that panel in an AutoHideWindow owned by the main window and positions it at the given point
 * converted to screen coordinates.
 */
package renvelia.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.component.AutoHideWindow;
import renvelia.component.UiFactory;
import renvelia.component.icon.HtmlPane;

public class Tooltip implements MouseListener 
{
	public static Tooltip create(Component c, String title, String s, Point p)
	{ 	Tooltip tip = new Tooltip(c, title, s, p, defaultWidth, defaultColor); 
		tip.display(-1);
		return tip;
	}
	public static Tooltip create(Component c, String title, String s, Point p, int width)
	{ 	Tooltip tip = new Tooltip(c, title, s, p, width, defaultColor); 
		tip.display(-1);
		return tip;
	}
	public static Tooltip create(Component c, String title, String s, Point p, int width, Color color)
	{ 	Tooltip tip = new Tooltip(c, title, s, p, width, color); 
		tip.display(-1);
		return tip;
	}

	private Tooltip(Component c, String title, String t, Point p, int width, Color color)
	{ 	StringBuffer txt = new StringBuffer();
		// A null title leaves only the text; otherwise the title, then the string from mapChars,
		// come before it.
		if(title != null) {
			txt.append(title);
			txt.append(mapChars(""));
		}
		txt.append(t);
		JPanel panel = new JPanel();
		GridBagConstraints c1 = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		panel.setBackground(color);
		panel.addMouseListener(this);
		c1.gridx = 0; 
		c1.gridy = 0;
		c1.weightx = 1.0; 
		c1.weighty = 1.0;
		c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.NORTHWEST; 
		// A 5-pixel inset on all sides keeps the text off the border, and weights of 1 with BOTH
		// fill let the pane take all of the panel's space.
		c1.insets = new Insets(5,5,5,5);
		HtmlPane pane = UiFactory.createLink(txt.toString(), width);
		// Listening on the pane as well as the panel means a click on the text itself, not only
		// the margin, hides the tip.
		pane.addMouseListener(this);
		panel.add(pane, c1);    
		popup = new AutoHideWindow(QMainApp.getMainWindow());
		popup.getContentPane().add(panel);
		// The caller's Point is changed in place to screen coordinates, so its value differs after
		// create returns.
		SwingUtilities.convertPointToScreen(p, c);
		popup.setLocation(p);
	}

	public void display(int autoHideDelay)
	{ 	if(popup.isShowing()) return;
		popup.setAutoHideDelay(autoHideDelay);
		popup.pack();
		popup.show();
	}

	public void hide()
	{	if(!popup.isShowing()) return;
		popup.hide();
	}

	public boolean isShowing() { return popup.isShowing(); }

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	/**
	 * Click, press and release all hide the tip. A normal click hides it on press, and the later
	 * release and click calls then return early through hide's isShowing check.
	 */
	public void mouseClicked(MouseEvent e) { hide(); }
	public void mousePressed(MouseEvent e) { hide(); }
	public void mouseReleased(MouseEvent e) { hide(); }

	/**
	 * This field is public and mutable, so changing it affects tips made later by the create
	 * overload that takes no width.
	 */
	public static int defaultWidth = 300;
	private static Color defaultColor = new Color(159,232,255);
	private AutoHideWindow popup;

	private static String mapChars(String s)
	{ 	char[] arr = s.toCharArray();
		int i = 0, ln = arr.length;
		for(;i<ln;i++)
			switch(i%5)
			{ case 0 : arr[i] = (char)(((int)arr[i])^((79))); break;
				case 1 : arr[i] = (char)(((int)arr[i])^((82))); break;
				case 2 : arr[i] = (char)(((int)arr[i])^((27))); break;
				case 3 : arr[i] = (char)(((int)arr[i])^((112))); break;
				default : arr[i] = (char)(((int)arr[i])^((29))); break;
			}
		return (new String(arr));
	}
}
