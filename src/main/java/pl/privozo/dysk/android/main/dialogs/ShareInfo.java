package pl.privozo.dysk.android.main.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable, java.io.Serializable {
	public final String path;
	Boolean writable;

	public ShareInfo(String path, Boolean writable) {
		this.path = path;
		this.writable = writable;
	}

	/**
	 * Equality and hashCode use only the path, so writable is ignored: two entries for the same
	 * path are equal whatever their permission.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ShareInfo sharedTo = (ShareInfo) o;
		return path.equals(sharedTo.path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written path first, then writable; CREATOR must read them back in this same
	 * order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
		out.writeValue(writable);
	}

	public static final Creator<ShareInfo> CREATOR = new ShareInfoCreator();
}
