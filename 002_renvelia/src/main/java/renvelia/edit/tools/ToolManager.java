package renvelia.edit.tools;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Stack;

import renvelia.QMainApp;

/**
 Keeps track of the current tool and an active tool.
 The active tool is either the current tool or a tool pushed on a stack above it.
 Mouse and key events are forwarded to the active tool.
 */

public class ToolManager 
	implements MouseListener, MouseMotionListener, KeyListener
{
	public static ToolManager getInstance()
	{
		if (instance == null) instance = new ToolManager();
		return instance;
	}

	private ToolManager() {}

	// empties the tool stack and clears the current and active tools
	public void reset() 
	{ 	while (!toolStack.empty()){
			toolStack.pop();
		}
		setCurrentTool(null);
		setActiveTool(null);
	}

	/**
	 Change the current tool
	 @param tool the new tool
	 */
	public void setCurrentTool(BaseTool tool)
	{
		currentTool = tool;
		setActiveTool(currentTool);
	}

	public BaseTool getCurrentTool() { return currentTool; }

	public void setActiveTool(BaseTool newTool) 
	{ 	if(activeTool == newTool) return;
		if (activeTool != null) activeTool.onExit();
		activeTool = newTool;
		if(activeTool != null)
		{	activeTool.onEnter();
			updateCursor();
		}
	}
	
	public void updateCursor() 
	{
		if(activeTool==null || activeTool.getCursor() == null) return;
		QMainApp.getMainWindow().getCanvas().setCursor(activeTool.getCursor());
	}

	public BaseTool getActiveTool() { return activeTool; }
	
	public void pushTool(BaseTool newTool)
	{
		if(activeTool != null)
			toolStack.push(activeTool);
		setActiveTool(newTool);
		if(activeTool.isBusy()) QMainApp.getMainWindow().getStatusBar().requestFocus();
	}

	public BaseTool popTool() 
	{ 	BaseTool t = null;
		if(toolStack.isEmpty())
			t = currentTool;
		else
			t = (BaseTool)toolStack.pop();
		setActiveTool(t);
		return t;
	}

	public void mouseClicked(MouseEvent event) { activeTool.mouseClicked(event); }
	public void mouseEntered(MouseEvent event) { activeTool.mouseEntered(event); }
	public void mouseExited(MouseEvent event) { activeTool.mouseExited(event); }
	public void mousePressed(MouseEvent event) { activeTool.mousePressed(event); }
	public void mouseReleased(MouseEvent event) { activeTool.mouseReleased(event); }
	public void mouseDragged(MouseEvent event) { activeTool.mouseDragged(event); }
	public void mouseMoved(MouseEvent event) { activeTool.mouseMoved(event); }

	public void keyPressed(KeyEvent event) { activeTool.keyPressed(event); }
	public void keyReleased(KeyEvent event) { activeTool.keyReleased(event); }
	public void keyTyped(KeyEvent event) { activeTool.keyTyped(event); }

	public static ToolManager instance;
	private BaseTool currentTool;
	private BaseTool activeTool;
	private Stack toolStack; { toolStack = new Stack(); }
}
