/*
 * Package-private class holding a limit of 50 and three state codes, idle 0, active 1 and done 2,
 * with a constructor that takes an interval.
 */
package renvelia.i.audio;

class Scheduler {

	private final static int LIMIT = 50;
	
	private final static int stateIdle = 0;
	private final static int stateActive = 1;
	private final static int stateDone = 2;
	

	public Scheduler (int intervalBetweenEvents){
		
	}
	
	private void reset() {
		
	}
	
	private void delay (long lineTime, long intervalBetweenEvents){
		
	}
}
