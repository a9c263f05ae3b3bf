/*
 * On a tapped list item, stores its index in the preference, then passes a positive-button click
 * to the preference's own onClick and closes the dialog.
 */
package pl.privozo.dysk.android.main;

import android.content.DialogInterface;

final class PreferenceChoiceListener
implements DialogInterface.OnClickListener {

    final IntegerValueListPreference preference;

    PreferenceChoiceListener(final IntegerValueListPreference pref) {
        this.preference = pref;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Set first so the index is in place when the preference's onClick runs.
        preference.selectedIndex = which;
        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
