package pl.privozo.dysk.android.main;

import android.util.Log;

import io.branch.roots.Roots;

/**
 * Registra en el log los eventos de Branch
 */
final class BranchLogListener implements Roots.IRootsEvents {
	/**
	 * Referencia a la activity RootsActivity
	 */
	final RootsActivity activity;

	/**
	 * Constructor de la clase
	 * @param routesActivity activity RootsActivity
	 */
	BranchLogListener(RootsActivity routesActivity) {
		this.activity = routesActivity;
	}

	@Override
	public final void onAppLaunched(String command, String id) {
		// Each callback only writes a debug line under the "branch" tag; no state changes.
		Log.d("branch", "onAppLaunched: " + command + " " + id);
	}

	@Override
	public final void onPlayStoreOpened(String command, String id) {
		Log.d("branch", "onPlayStoreOpened: " + command + " " + id);
	}

	@Override
	public final void onFallbackUrlOpened(String url) {
		// The single-argument callback logs the fallback URL only.
		Log.d("branch", "onFallbackUrlOpened: " + url);
	}
}
