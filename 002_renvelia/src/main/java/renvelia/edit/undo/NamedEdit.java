package renvelia.edit.undo;

import renvelia.v.undo.LocalizedEdit;

/**
 An undoable edit with a fixed presentation name.
 */

public class NamedEdit extends LocalizedEdit 
{
	public NamedEdit(String name)
	{ 	this.name = name;
	}

	public String getPresentationName() { return name; }

	protected String name;
	
	public static int counter;
}
