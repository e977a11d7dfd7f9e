package renvelia.options;

import javax.swing.text.Position;

class HighlightRange{

	private Position start;
	private Position end;

	public HighlightRange(Position start, Position end){
		this.start = start;
		this.end = end;
	}

	public Position getStart(){
		return start;
	}

	public Position getEnd(){
		return end;
	}

	// Returns true if the offset is contained by the range specified,
	// false otherwise
	public boolean contains(int offset){
		int startIndex = start.getOffset();
		int endIndex = end.getOffset();

		if(offset >= startIndex && offset < endIndex)
			return true;
		else
			return false;
	}

}
