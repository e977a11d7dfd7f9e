package renvelia.drawing.shape;

/**
 * Runs {@link SvgView#loadDocument()} on the given view.
 */
class RepaintTask implements Runnable {

	/**
	 * The view to be updated.
	 */
	private final SvgView target;

	/**
	 * @param target the view to be updated
	 */
	RepaintTask(SvgView target) {
		this.target = target;
	}

	public void run() {
		target.loadDocument();
	}
}
