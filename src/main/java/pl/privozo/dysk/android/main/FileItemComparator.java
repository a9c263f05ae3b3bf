package pl.privozo.dysk.android.main;

import java.util.Comparator;

import pl.privozo.dysk.android.notification.DirectoryElement;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.FileEntry;

/**
 * Objeto para comparar carpetas o archivos
 */
final class FileItemComparator implements Comparator {

	/**
	 * Propiedad de fecha por la que se ordena
	 */
	private final String sortKey;

	/**
	 * Devuelve un valor en función de la comparación realizada. Puede dar -1, 0 o 1
	 */
	@Override
	public final int compare(Object a, Object b) {
		// Rules in order: DirectoryElement entries first, then incoming shares in state SHARE_STATE_PENDING, then
		// directories before files, then newest first by the chosen timestamp property.
		FileEntry e1 = (FileEntry)a;
		FileEntry e2 = (FileEntry)b;
		boolean pending1 = e1.elem.isIncomingShare() && AppUtils.SHARE_STATE_PENDING.equals(e1.elem.getIntegerProperty("state"));
		boolean pending2 = e2.elem.isIncomingShare() && AppUtils.SHARE_STATE_PENDING.equals(e2.elem.getIntegerProperty("state"));
		// zabezpieczenie
		if (e1.elem.getClass().equals(DirectoryElement.class)) {
			return e2.elem.getClass().equals(DirectoryElement.class) ? 0 : -1;
		} else if (e2.elem.getClass().equals(DirectoryElement.class)) {
			return 1;
		}
		// wnioski; two of them go on to the rules below
		else if (pending1 && !pending2)
			return -1;
		else if (pending2 && !pending1)
			return 1;
		// katalogi przed plikami
		else if (e1.elem.isDir() && e2.elem.isFile())
			return -1;
		else if (e2.elem.isDir() && e1.elem.isFile())
			return 1;
		else {
			// Reversed order puts newer first: with m1=200 and m2=100 the result is negative, so
			// e1 leads. Entries lacking the property sort after those that have it; two such
			// entries are equal.
			Long m2 = e2.elem.getLongProperty(sortKey);
			Long m1 = e1.elem.getLongProperty(sortKey);
			if (m2 != null)
				return m1 != null ? m2.compareTo(m1) : 1;
			else
				return m1 != null ? -1 : 0;
		}
	}

	public FileItemComparator(boolean useChangeTimestamp) {
		// true sorts by last operation time, false by creation timestamp.
		this.sortKey = useChangeTimestamp ? "last_operation" : "timestamp";
	}
}
