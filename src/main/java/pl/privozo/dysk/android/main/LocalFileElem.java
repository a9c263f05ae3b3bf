package pl.privozo.dysk.android.main;

import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;

/**
 * Cualquier archivo que se cargue en la aplicación. Hereda de MngMetaInfElem.java
 */
public final class LocalFileElem extends MngMetaInfElem {

	/**
	 * Cualquier Archivo cargado
	 */
	public final FileUploadTask file;

	public LocalFileElem(FileUploadTask item) {
		this.file = item;
		// Both time properties hold the current time in seconds, so a new local upload sorts as
		// newest under either comparator key.
		setProperty("name", item.file.getPath());
		setProperty("type", "file");
		// File.length() returns 0 for a missing file.
		setProperty("size", item.file.length());
		setProperty("timestamp", System.currentTimeMillis() / 1000);
		setProperty("last_operation", System.currentTimeMillis() / 1000);
		setProperty("visibility", "private");
	}

	/**
	 * Obtiene el hash code a partir del elemento y del archivo cargado
	 */
	@Override
	public final int hashCode() {
		int hash = super.hashCode();
		// Mixes the upload task into the hash, matching equals, which requires both the base
		// fields and the same task.
		hash = hash * 31 + file.hashCode();
		return hash;
	}

	/**
	 * Indica si es el mismo objeto FileUploadTask
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!super.equals(o) || getClass() != o.getClass()) return false;
		LocalFileElem that = (LocalFileElem) o;
		return file.equals(that.file);
	}
}
