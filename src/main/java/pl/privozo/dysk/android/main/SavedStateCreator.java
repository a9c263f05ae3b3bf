/*
 * Parcelable creator for IntegerValueListPreference.SavedState: it rebuilds a state by handing the
 * Parcel to the SavedState constructor, and allocates typed arrays of the requested size.
 */
package pl.privozo.dysk.android.main;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator
    implements Parcelable.Creator<IntegerValueListPreference.SavedState> {

    @Override
    public final IntegerValueListPreference.SavedState createFromParcel(final Parcel in) {
        return new IntegerValueListPreference.SavedState(in);
    }

    @Override
    public final IntegerValueListPreference.SavedState[] newArray(final int size) {
        return new IntegerValueListPreference.SavedState[size];
    }
}
