/*
 * Handles the mouse for the absolute slider. A press on the track jumps straight to the value
 * under the pointer. Moving over the tick strip stores the hovered value in the owning UI, where
 * paintTicks reads it to draw the hover icon. Each handler returns at once while the slider is
 * disabled, and hover changes trigger a repaint only when the stored value actually differs.
 */
package renvelia.plaf;

import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicSliderUI;

@SuppressWarnings("serial")
public class QAbsoluteSliderUI$TrackListenerEx
	extends BasicSliderUI.TrackListener
{
	public void mousePressed(MouseEvent e)
	{
		if(!QAbsoluteSliderUI.getSlider(owner).isEnabled()) return;
		super.mousePressed(e);
		// The owner's valueForXPosition maps x to tick centres when ticks are painted; hover is
		// cleared before setValue so the repaint shows the value icon.
		final int iValue=owner.valueForXPosition(e.getX());
		QAbsoluteSliderUI.setHoveredValue(owner,-1);
		QAbsoluteSliderUI.getSlider(owner).setValue(iValue);
	}

	public void mouseExited(MouseEvent e)
	{
		if(!QAbsoluteSliderUI.getSlider(owner).isEnabled()) return;
		if(QAbsoluteSliderUI.getHoveredValue(owner)!=-1)
		{
			QAbsoluteSliderUI.setHoveredValue(owner,-1);
			QAbsoluteSliderUI.getSlider(owner).repaint();
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		if(!QAbsoluteSliderUI.getSlider(owner).isEnabled()) return;
		// Hover is tracked only inside tickRect; moves elsewhere fall through and drop any hover.
		if(owner.isPointInTicks(e.getPoint()))
		{
			int value=owner.valueForXPosition(e.getPoint().x);
			if(value!=QAbsoluteSliderUI.getHoveredValue(owner))
			{
				QAbsoluteSliderUI.setHoveredValue(owner,value);
				QAbsoluteSliderUI.getSlider(owner).repaint();
			}
			if(!QStyledEditorKit$QParagraphView.altLayoutEnabled) return;
		}
		// The pointer is outside the ticks, or the flag let it fall through, so clear a live hover
		// and repaint once.
		if(QAbsoluteSliderUI.getHoveredValue(owner)!=-1)
		{
			QAbsoluteSliderUI.setHoveredValue(owner,-1);
			QAbsoluteSliderUI.getSlider(owner).repaint();
		}
	}


	// never scrolls; a click sets the value directly
	public boolean shouldScroll(int direction)
	{
		return false;
	}

	public QAbsoluteSliderUI$TrackListenerEx(QAbsoluteSliderUI ui)
	{
		// TrackListener is an inner class of BasicSliderUI, so the qualified super call binds it
		// to this UI instance.
		ui.super();
		owner=ui;
	}

	private final QAbsoluteSliderUI owner;

}
