/*
 * Keeps the chosen index in selectedIndex. The index is set from storage or the XML default when
 * the preference is attached, shown as the checked entry in the dialog, and written with
 * persistInt when the dialog closes positively. A non-persistent preference keeps the index across
 * configuration changes through SavedState instead.
 */
package pl.privozo.dysk.android.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose value is the index of the chosen entry, stored and reported as an
 * Integer. Tapping an entry chooses it at once (PreferenceChoiceListener).
 */
public class IntegerValueListPreference extends ListPreference {

    int selectedIndex;

    public IntegerValueListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        // The current index is shown as the checked entry.
        builder.setSingleChoiceItems(getEntries(), selectedIndex, new PreferenceChoiceListener(this));
        // No positive button is added, so the dialog shows no OK button.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // The change listener can veto the change; only an accepted index is stored.
        if (positiveResult && callChangeListener(selectedIndex)) {
            persistInt(selectedIndex);
        }
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // The XML default is read as an integer, or 0 when absent.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // When restoring, the current field (0 before anything is set) is the fallback, so nothing
        // stored gives index 0.
        selectedIndex = restoreValue ? getPersistedInt(selectedIndex) : (Integer) defaultValue;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // A persistent preference gets its value back from storage, so nothing extra is saved.
            return superState;
        }
        final SavedState state = new SavedState(superState);
        state.value = selectedIndex;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The class is compared exactly, so any state that is not this SavedState goes to the base
        // class unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        selectedIndex = saved.value;
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        int value;

        SavedState(final Parcel source) {
            super(source);
            value = source.readInt();
        }

        SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // Written after the base state, in the same order the Parcel constructor reads it
            // back.
            dest.writeInt(value);
        }
    }
}
