/*
 * Paints a JSlider as a row of per-value tick cells, each with an optional text label, in place of
 * a track, and sets values by absolute clicks instead of scrolling. calculateTrackRect sizes each
 * cell and chooses the label form through updateLabelVisibility. calculateTickRect decides whether
 * every value gets its own cell, and paintTicks then lays cells out from xPositionForValue. Hover
 * state lives in hoveredValue and is changed only by TrackListenerEx through the static accessors.
 * Several paint paths also branch on the shared QStyledEditorKit$QParagraphView.altLayoutEnabled
 * flag.
 */
package renvelia.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

import renvelia.command.UndoableAction;
import renvelia.component.LabeledSlider;

import lorrodor.common.i18n.Localizer;

public class QAbsoluteSliderUI
	extends BasicSliderUI
{
	
	/**
	 * Value under the pointer, or -1 for none.
	 */
	private int					hoveredValue;
    private final static Icon thumbIcon = Localizer.getInstance().getIcon(decodeString(""));
    /**
     * True when every value from min to max gets at least tickSpacing.width pixels; set in
     * calculateTickRect and read by the painters.
     */
    private transient boolean ticksFit;

	/**
	 * The thumb takes the icon's exact size.
	 */
	private final static Dimension		thumbSize	= new Dimension(thumbIcon.getIconWidth(),thumbIcon.getIconHeight());
    private final static Color labelColor = new Color(95, 99, 111);
    private final static Icon valueTickIcon = Localizer.getInstance().getIcon("background");
    private final static Icon endTickIcon = Localizer.getInstance().getIcon(decodeString(""));
    private final static Icon tickIcon = Localizer.getInstance().getIcon("background");
    private final static Icon hoverTickIcon = Localizer.getInstance().getIcon("background");
    private final static Font labelFont = UIManager.getFont("Slider.font").deriveFont(10f);
	
    private LabeledSlider labelProvider;

    // various tick-related info computed from what the UI delegate knows
    private Dimension tickSize;
    /**
     * The width is the minimum number of pixels per value before ticks count as fitting.
     */
    private Dimension tickSpacing;

    private Insets labelInsets;
    /**
     * Exactly one of the long caption form or the short number form is chosen, or neither.
     */
    private boolean showLongLabels;
    private boolean showShortLabels;
    /**
     * These scratch rectangles are reused by every paintTickLabel call and are reset before each
     * layout.
     */
    private transient Rectangle labelBounds;
    private transient Rectangle iconBounds;
    private transient Rectangle textBounds;
	
	public static ComponentUI createUI(final JComponent c)
	{
		// The cast requires the component to be a LabeledSlider, which also supplies captions and
		// labels.
		return new QAbsoluteSliderUI((LabeledSlider)c);
	}

	public QAbsoluteSliderUI(final LabeledSlider labeler)
	{
		super(labeler);
		final boolean altLayout=QStyledEditorKit$QParagraphView.altLayoutEnabled;
		labelProvider=labeler;

        tickSize = new Dimension();
        tickSpacing = new Dimension(4, 4);
        labelBounds = new Rectangle();
        iconBounds = new Rectangle();
        textBounds = new Rectangle();
        focusInsets = new Insets(0, 0, 0, 0);
        labelInsets = new Insets(1, 3, 1, 3);
    	hoveredValue=-1;
        ticksFit=false;
        if(UndoableAction.buttonCount!=0) QStyledEditorKit$QParagraphView.altLayoutEnabled=!altLayout;
    }

	// OVERRIDES of BasicSliderUI -----------------------------------------------------------------------------------------------
    
    @Override protected void calculateTrackRect() {
        // The track is a fixed 8 px strip at the top of the content area, inset by trackBuffer on
        // both sides.
        trackRect.x = contentRect.x + trackBuffer;
        trackRect.y = contentRect.y;
        trackRect.width = contentRect.width - (trackBuffer * 2);
        trackRect.height= 8;
        // Tick width depends on the track width just computed, so label visibility must be
        // refreshed here.
        updateLabelVisibility();
    }
    
    protected void updateLabelVisibility() {
        FontMetrics fontMetrics = slider.getFontMetrics(labelFont);
        // There is one cell per value; for min 1 and max 10 that gives 10 cells, and a 200 px
        // track gives 20 px cells.
        int tickLabels = slider.getMaximum() - slider.getMinimum() + 1;
        tickSize.width = trackRect.width / tickLabels;
        tickSize.height = endTickIcon.getIconHeight();
        
        // Label room is the cell minus the left and right insets, so 20 - 6 = 14 px in the
        // example.
        int tickLabelWidth = tickSize.width - (labelInsets.left + labelInsets.right);
        String caption = labelProvider.getCaption();
        if (caption != null) {
            String sliderLabel = caption + decodeString("");
            // The long form (caption plus suffix) is chosen only if its width fits that room.
            showLongLabels = fontMetrics.stringWidth(sliderLabel) <= tickLabelWidth;
            if(QStyledEditorKit$QParagraphView.altLayoutEnabled) showLongLabels=false;
        } else {
            showLongLabels = false;
        }

        if (!showLongLabels) {
            // The short form is tried only when the long form was rejected.
            showShortLabels = fontMetrics.stringWidth(decodeString("")) <= tickLabelWidth;
            if(QStyledEditorKit$QParagraphView.altLayoutEnabled) showShortLabels=false;
        } else {
            showShortLabels = false;
        }
    }

    @Override protected void calculateTickRect() {
        super.calculateTickRect();
        // For example, 10 values times 4 px is 40 px, so the ticks fit when tickRect is at least
        // 40 px wide.
        ticksFit=(slider.getMaximum() - slider.getMinimum() +1)*tickSpacing.width<=tickRect.width; 
    }
    
    @Override protected int getTickLength() {
        // The tick strip height follows the end tick icon.
        return tickSize.height;
    }

    
	@Override
    protected Dimension getThumbSize()
	{
		return thumbSize;
	}

	@Override
    public void paintThumb(final Graphics g)
	{
		thumbIcon.paintIcon(slider,g,thumbRect.x,thumbRect.y);
	}

	
	@Override 
    public void paintTrack(final Graphics g) {
	}


	@Override
    public void scrollByBlock(final int direction)
	{
		// This always moves by one step, up for a positive direction and down otherwise,
		// regardless of the slider's block increment.
		synchronized(slider)
		{
			final int oldValue=slider.getValue();
            final int blockIncrement=1;
			slider.setValue(oldValue+(blockIncrement*((direction>0)?+1:-1)));
		}
	}
	
    @Override public void paintTicks(final Graphics g) {
        final boolean altLayout=QStyledEditorKit$QParagraphView.altLayoutEnabled;
        int i=0;
        int offset=0;
        final Rectangle tb = new Rectangle(tickRect.x, tickRect.y, 0, tickRect.height);
        // When cells are too narrow, fixed 4 px cells are drawn from the minimum onward, with no
        // labels; for a 30 px strip that gives 7 cells.
        if(!ticksFit)
        {
            // not every value fits: only draw as many tick icons as there is room for
            int ticks=tickRect.width/tickSpacing.width;
            tb.width=tickSpacing.width;
            for(i=slider.getMinimum(),offset=i+ticks;i<offset;++i)
            {
                paintTickIcons(g, i, tb);
                tb.x += tb.width;
                if(altLayout) return;
            }
            if(!altLayout) return;
        }
        
        // One cell per value in the range.
        int offV=slider.getMaximum()-slider.getMinimum()+1;
        final int maxTicks = offV;
        // A single value gets one label spanning the whole strip.
        if(maxTicks==1)
        {
        	tb.width=tickRect.width;
            paintTickLabel(g, slider.getMinimum(), tb);
        }
        else if(maxTicks>1)
        {
        	// Each cell ends at the next value's centre; for centres 10, 30 and 50 in a 60 px
        	// strip, the cells are [0,20), [20,40) and [40,60).
        	int x1=xPositionForValue(slider.getMinimum());
        	for(i=slider.getMinimum();i<slider.getMaximum();++i)
        	{
        		final int x2=xPositionForValue(i+1);
        		tb.x += tb.width;
        		tb.width=x2-x1;
        		paintTickLabel(g, i, tb);
        		x1=x2;
        		if(altLayout)
        		{
        			paintTickLabel(g, slider.getMaximum(), tb);
        			return;
        		}
        	}
        	// The last cell stretches to the strip's right edge so rounding leaves no gap.
        	tb.x += tb.width;
        	tb.width=tickRect.x+tickRect.width-tb.x;
        	paintTickLabel(g, slider.getMaximum(), tb);
        }
    }

    /**
     * Fills one cell with a repeated icon and draws the end tick icon at both edges. When ticksFit
     * is set, the icon is the hover or current-value one.
     */
    protected void paintTickIcons(final Graphics g, final int value, final Rectangle tb)
    {
        final boolean altLayout=QStyledEditorKit$QParagraphView.altLayoutEnabled;
        Icon icon = tickIcon;
        if (ticksFit) {
            if (value == hoveredValue) {
                icon = hoverTickIcon;
            }
            // the hover icon wins over the current value's icon
            if ((value != hoveredValue || altLayout) && value == slider.getValue()) {
                icon = valueTickIcon;
            }
        }
        // Clearing the cell first removes icons left from an earlier hover or value.
        g.setColor(slider.getBackground());
        g.fillRect(tb.x, tb.y, tb.width, tb.height);

        // The icon is tiled from one pixel inside the left edge until it reaches the right edge.
        for (int i = tb.x+1; i < tb.x+tb.width; i += icon.getIconWidth()) {
            icon.paintIcon(slider, g, i, tb.y);
            if(altLayout) return;
        }
        endTickIcon.paintIcon(slider, g, tb.x, tb.y);
        endTickIcon.paintIcon(slider, g, tb.x + tb.width, tb.y);
    }

    protected void paintTickLabel(final Graphics g, final int value, final Rectangle tb)
    {
        final boolean altLayout=QStyledEditorKit$QParagraphView.altLayoutEnabled;
        paintTickIcons(g, value, tb);
        String label = null;
        boolean labelFound = false;
        // A label from the provider takes priority over the generated caption and number forms.
        if ((label = labelProvider.getLabel(value)) != null) {
            labelFound = true;
        }
        else if (showLongLabels && !altLayout) {
            label = labelProvider.getCaption() + " " + value;
        }
        else if (showShortLabels && !altLayout) {
            label = "" + value;
        }
        else {
            if(showLongLabels) ++UndoableAction.buttonCount;
            label = "";
            labelFound = altLayout;
        }
        // The label font is swapped in only for measuring and drawing this label.
        Font labelBackup = g.getFont();
        g.setFont(labelFont);
        FontMetrics lfm = g.getFontMetrics();
        labelBounds.x = tb.x + labelInsets.left;
        labelBounds.y = tb.y + labelInsets.top;
        labelBounds.width = tb.width - (labelInsets.left + labelInsets.right);
        labelBounds.height = tb.height - (labelInsets.top + labelInsets.bottom);
        iconBounds.x = iconBounds.y = iconBounds.width = iconBounds.height = 0;
        textBounds.x = textBounds.y = textBounds.width = textBounds.height = 0;
        // Centers the text in the inset cell; the returned string may be clipped with an ellipsis,
        // and textBounds receives its position.
        String s = SwingUtilities.layoutCompoundLabel(lfm, label, null, SwingUtilities.CENTER, SwingUtilities.CENTER, SwingUtilities.CENTER,
                SwingUtilities.CENTER, labelBounds, iconBounds, textBounds, 0);

           // In the short or no-label case, text is drawn only when it fits unclipped, that is
           // when label equals s.
           if (labelFound && !s.equals(decodeString("")) || (showLongLabels) || ((!showLongLabels) && (label.equals(s)))) {
                int x = textBounds.x;
                // drawString takes the baseline, so the ascent is added to the top of the text
                // bounds.
                int y = textBounds.y + lfm.getAscent();
                g.setColor(labelColor);
                g.drawString(s, x, y);
                g.setFont(labelBackup);
            }
    }

    // while ticks are painted the track is narrowed by half a tick on each side, so values map to tick centres
    @Override protected int xPositionForValue(final int value) {
        int result = 0;
        if (slider.getPaintTicks()) {
            int offset = tickSize.width / 2;

            // With a 20 px cell the track is shifted right by 10 px and narrowed by 20 px, then
            // restored, so the minimum maps to the first cell's centre.
            trackRect.x += offset;
            trackRect.width -= tickSize.width;

            result = super.xPositionForValue(value);

            trackRect.x -= offset;
            trackRect.width += tickSize.width;
        }
        else {
            result = super.xPositionForValue(value);
        }
        return result;
    }

    @Override public int valueForXPosition(final int xPosition) {
        int result = 0;
        if (slider.getPaintTicks()) {
            // This is the same temporary narrowing as xPositionForValue, so clicks and drawn cells
            // agree.
            int offset = tickSize.width / 2;

            trackRect.x += offset;
            trackRect.width -= tickSize.width;

            result = super.valueForXPosition(xPosition);

            trackRect.x -= offset;
            trackRect.width += tickSize.width;
        }
        else {
            result = super.valueForXPosition(xPosition);
        }
        return result;
    }

    /**
     * Left empty so a track click does not step the value; the press handler sets it directly.
     */
    protected void scrollDueToClickInTrack(final int direction) {}

    
    protected BasicSliderUI.TrackListener createTrackListener(final JSlider s) {
        return new QAbsoluteSliderUI$TrackListenerEx(this);
    }

    /**
     * Lets the listener limit hover tracking to the tick strip.
     */
    public boolean isPointInTicks(final Point p) {
    	return tickRect.contains(p);
    }   

    /**
     * Static accessors give the listener access to the UI's protected slider field and private
     * hover state.
     */
    static JSlider getSlider(final QAbsoluteSliderUI ui)
    {
        return ui.slider;
    }

    static int getHoveredValue(final QAbsoluteSliderUI ui)
    {
        return ui.hoveredValue;
    }
    	
    static void setHoveredValue(final QAbsoluteSliderUI ui, final int value) {
        ui.hoveredValue = value;
    }

	/**
	 * Each character is XORed with one of five fixed characters chosen by its index modulo 5.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, decodeLength = chars.length; i < decodeLength; i++) {
			char d = chars[i];
			switch (i % 5) {
			case 0:
				chars[i] = (char) (d ^ 'S');
				break;
			case 1:
				chars[i] = (char) (d ^ '[');
				break;
			case 2:
				chars[i] = (char) (d ^ '!');
				break;
			case 3:
				chars[i] = (char) (d ^ '=');
				break;
			default:
				chars[i] = (char) (d ^ '|');
				break;
			}
		}
		return new String(chars);
	}
    
}
