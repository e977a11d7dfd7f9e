/*
 * A Runnable that, when run, passes the integer given at construction to the target page's
 * showState.
 */
package renvelia.activation;

class CallTask implements Runnable {
	private final ProgressPage target;
	private int argument;

	public CallTask(final ProgressPage target, final int argument) {
		this.target = target;
		this.argument = argument;
	}

	public void run() {
		this.target.showState(this.argument);
	}
}
