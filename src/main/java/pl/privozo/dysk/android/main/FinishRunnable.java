package pl.privozo.dysk.android.main;

/**
 * Termina la activity RootsActivity
 */
final class FinishRunnable implements Runnable {
	/**
	 * Referencia a la activity RootsActivity
	 */
	final RootsActivity activity;

	/**
	 * Constructor
	 * @param route activity que se terminará
	 */
	FinishRunnable(RootsActivity route) {
		this.activity = route;
	}

	@Override
	public final void run() {
		// Finishes the held activity whenever it runs, so posting it defers the finish.
		activity.finish();
	}
}
