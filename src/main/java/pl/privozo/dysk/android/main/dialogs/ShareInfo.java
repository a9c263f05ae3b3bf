package pl.privozo.dysk.android.main.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable, java.io.Serializable {
	public final String login;
	Boolean writable;

	public ShareInfo(String login, Boolean writable) {
		this.login = login;
		this.writable = writable;
	}

	/**
	 * Equality and hashCode use only the login, so writable is ignored: two entries for the same
	 * login are equal whatever their permission.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ShareInfo sharedTo = (ShareInfo) o;
		return login.equals(sharedTo.login);
	}

	@Override
	public int hashCode() {
		return login.hashCode();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written login first, then writable; CREATOR must read them back in this same
	 * order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(login);
		out.writeValue(writable);
	}

	public static final Creator<ShareInfo> CREATOR = new ShareInfoCreator();
}
