/*
 * Base toolbar that links a StrokeChooser to a BasicFigure handler's stroke. buildControls creates
 * the label and the chooser and attaches a listener. The constructor does not call it, so the
 * chooser stays null until something does, and the methods that call into it check for null.
 * setActionHandler shows the handler's stroke in the chooser. applyStroke, reached through the
 * static applyStrokeTo, writes a chosen stroke back while keeping the current width.
 */
package renvelia.toolbar;

import java.awt.BasicStroke;
import java.awt.Stroke;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.edit.palette.StrokeChooser;
import renvelia.item.BasicFigure;
import lorrodor.common.i18n.Localizer;

public class StrokeOptionsPanel extends CommandToolBar {
	
	private static final String chooserTooltip = Localizer.getInstance().getString(xorDecode(""));
	private static final String labelText = Localizer.getInstance().getString(xorDecode(""));

	private StrokeChooser strokeChooser;

	/**
	 * The chooser sits inside a nested panel, so it has to be enabled separately from the toolbar.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);

		if (this.strokeChooser != null) {
			this.strokeChooser.setEnabled(b);
		}
	}

	protected StrokeOptionsPanel(ImageIcon icon) {
		super(icon, 1);
	}

	protected void buildControls() {
		JPanel panel = new JPanel();
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JLabel label = new JLabel(labelText);
		
		label.setToolTipText(null);
		panel.add(label);
		
		panel.add(Box.createHorizontalStrut(2));

		this.strokeChooser = new StrokeChooser();
		
		this.strokeChooser.setToolTipText(chooserTooltip);
		
		// The listener gets the panel, and it can reach the chooser and applyStroke through the
		// static accessors below.
		this.strokeChooser.addItemListener(new ViewModeListener(this));

		panel.add(this.strokeChooser);

		addComponent(panel);
	}

	/**
	 * With a null handler nothing changes. Otherwise the chooser gets the handler's stroke when
	 * there is one, and null when there is none.
	 */
	public void setActionHandler(MenuHost menuHandler) {
		super.setActionHandler(menuHandler);

		if (getStrokeOptions() != null) {
			// The stroke must be a BasicStroke; any other Stroke type makes this cast throw
			// ClassCastException.
			BasicStroke stroke = (BasicStroke)getStrokeOptions().getStroke();

			if (stroke != null) {
				if (this.strokeChooser == null) {
					return;
				}
				this.strokeChooser.setStroke(stroke);
				if (CommandToolBar.flowFlag == 0) {
					return;
				}
			}
			
			if (this.strokeChooser != null) {
				this.strokeChooser.setStroke(null);
			}
		}
	}

	/**
	 * Casts the inherited handler, so a handler that is not a BasicFigure throws
	 * ClassCastException here and in every caller.
	 */
	protected BasicFigure getStrokeOptions() {
		return (BasicFigure)getActionHandler();
	}

	/**
	 * A null choice clears the handler's stroke. A handler with no stroke yet takes the chosen
	 * stroke unchanged. Otherwise the chosen stroke's style is combined with the current width.
	 */
	private void applyStroke(BasicStroke stroke) {
		int i = CommandToolBar.flowFlag;
		if (getStrokeOptions() == null) {
			return;
		}

		if (stroke == null) {
			getStrokeOptions().setStroke((Stroke)null);
			if (i == 0) {
				return;
			}
		}

		if (getStrokeOptions().getStroke() == null) {
			getStrokeOptions().setStroke(stroke);
			if (i == 0) {
				return;
			}
		}

		// Keeps the current line width and takes the remaining attributes from the chosen stroke
		BasicStroke s2 = (BasicStroke)getStrokeOptions().getStroke();
		
		int i4 = stroke.getEndCap();

		int i5 = stroke.getLineJoin();

		float f4 = stroke.getMiterLimit();

		float[] farr = stroke.getDashArray();

		float f5 = stroke.getDashPhase();

		// For example, a current width of 4 and a chosen dashed stroke of width 1 give a dashed
		// stroke of width 4.
		BasicStroke s2temp = new BasicStroke(s2.getLineWidth(), i4, i5, f4, farr, f5);
		
		getStrokeOptions().setStroke(s2temp);
	}

	/**
	 * These package-level accessors let other classes in the package read the chooser and apply a
	 * stroke without making either public.
	 */
	static StrokeChooser getStrokeChooser(StrokeOptionsPanel strokePanel) {
		return strokePanel.strokeChooser;
	}

	static void applyStrokeTo(StrokeOptionsPanel strokePanel, BasicStroke basicStroke) {
		strokePanel.applyStroke(basicStroke);
	}

    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode(String s) {
        final char[] chars = s.toCharArray();
        final int n = chars.length;

        for (int i = 0; i < n; i++) {
            final int idx = i;
            final char current = chars[idx];
            final int mod = i % 5;

            final int keyByte;
            switch (mod) {
                case 0:
                    keyByte = 0x59;
                    break;
                case 1:
                    keyByte = 0x38;
                    break;
                case 2:
                    keyByte = 0x38;
                    break;
                case 3:
                    keyByte = 0x0A;
                    break;
                case 4:
                default:
                    keyByte = 0x16;
                    break;
            }

            chars[idx] = (char) (current ^ keyByte);
        }

        return new String(chars);
    }
}
