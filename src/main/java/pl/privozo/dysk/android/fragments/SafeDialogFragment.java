package pl.privozo.dysk.android.fragments;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Dialog fragment whose show and dismiss calls do nothing, instead of throwing, when the fragment
 * or activity state does not allow them.
 */
public abstract class SafeDialogFragment extends DialogFragment {
	@Override
	public int show( FragmentTransaction transaction, String tag ) {
		// -1 tells the caller that no transaction was committed.
		try {
			return super.show( transaction, tag );
		} catch ( IllegalStateException ex ) {
			// Showing is not possible in the current state
			return -1;
		}
	}

	@Override
	public void show( FragmentManager manager, String tag ) {
		// With a null manager nothing is shown.
		if ( manager != null ) {
			try {
				super.show( manager, tag );
			} catch ( IllegalStateException ex ) {
				// Showing is not possible in the current state
			}
		}
	}

	@Override
	public void dismiss() {
		// Only dismiss a fragment that is attached
		if ( isAdded() ) {
			super.dismiss();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		if ( isAdded() ) {
			super.dismissAllowingStateLoss();
		}
	}
}
