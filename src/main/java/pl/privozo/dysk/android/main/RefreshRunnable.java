package pl.privozo.dysk.android.main;

/**
 * Refresca la lista de cargas recientes
 */
final class RefreshRunnable implements Runnable {
	/**
	 * Vista que se refrescará
	 */
	final RecentFilesFragment fragment;

	/**
	 * Constructor
	 * @param frag Fragment que se refrescará
	 */
	RefreshRunnable(RecentFilesFragment frag) {
		this.fragment = frag;
	}

	@Override
	public final void run() {
		// Keeps the fragment referenced until the delayed run, then reloads its content.
		fragment.reloadContent(null, null, false, true);
	}
}
