package pl.privozo.dysk.android.main.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel src) {
        // Reads the login first, then the writable flag, which may be null.
        return new ShareInfo(src.readString(), (Boolean)src.readValue(null));
    }
    @Override
    public final Object[] newArray(int size) {
    	return new ShareInfo[size];
    }
}
