package pl.privozo.dysk.android.main;

import java.io.Serializable;

import pl.privozo.dysk.android.notification.DirectoryElement;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;

/**
 * Estados de los archivos o carpetas cuando se encuentras cargados en la aplicación
 */
public final class FileItemState implements Serializable {
	/**
	 * Ruta de la carpeta o archivo
	 */
	public final String name;

	// archivo lokalny
	/**
	 * Indica si el archivo es local
	 */
	public final boolean local;

	// elementy folderu
	/**
	 * Indica si es una carpeta
	 */
	public final boolean directory;
	/**
	 * Indica si el elemento tiene una tarea de carga
	 */
	public final boolean hasUploadTask;

	// elementy logiczne
	/**
	 * Indica si el elemento es un compartido saliente de primer nivel
	 */
	public final boolean topLevelOutgoingShare;
	/**
	 * Indica si el elemento es elemento compartido
	 */
	public final boolean shared;
	/**
	 * Indica si el elemento compartido todavía no se ha sincronizado
	 */
	public final boolean sharedNotSynced;
	/**
	 * Indica si el compartido entrante tiene el estado SHARE_STATE_CANCELLED
	 */
	public final boolean cancelledShare;
	/**
	 * Indica si el compartido entrante tiene el estado SHARE_STATE_PENDING
	 */
	public final boolean pendingShare;
	/**
	 * Indica si el elemento es un compartido entrante de primer nivel
	 */
	public final boolean topLevelIncomingShare;
	/**
	 * The item stands for a share that has disappeared (a DirectoryElement)
	 */
	public final boolean isChanged;

	/**
	 * Constructor de la clase
	 * @param item elemento de la lista
	 */
	FileItemState(FileEntry item) {
		// name holds the full path. equals and hashCode use only this value, so two states with
		// the same path are equal whatever their flags are.
		this.name = item.path;

		MngMetaInfElem elem = item.elem;
		topLevelIncomingShare = elem.isIncomingShare() && AppUtils.isTopLevelPath(name);

		// The share state is read only for top-level incoming shares. A missing property yields
		// null, and SHARE_STATE_CANCELLED.equals(null) and SHARE_STATE_PENDING.equals(null) are both false.
		final Integer state = topLevelIncomingShare ? elem.getIntegerProperty("state") : AppUtils.NO_VALUE;
		cancelledShare = AppUtils.SHARE_STATE_CANCELLED.equals(state);
		pendingShare = AppUtils.SHARE_STATE_PENDING.equals(state);

		shared = item.shared;
		// A share counts as not synced only when it is shared at all.
		sharedNotSynced = shared && !item.synced; // TODO sprawdz multiserver!
		topLevelOutgoingShare = elem.isOutgoingShare() && AppUtils.isTopLevelInMyDocs(name);
		directory = elem.isDir();
		hasUploadTask = item.uploadTask != null;
		// This is an exact class match; LocalFileElem is final, so it behaves like an instanceof
		// check.
		local = item.elem.getClass().equals(LocalFileElem.class); // TODO w sumie istniejace i nowe pliki mogą być razem
		isChanged = item.elem.getClass().equals(DirectoryElement.class);
	}

	/**
	 * Constructor de la clase con 2 parametros
	 * @param name ruta del elemento
	 * @param isFile indica si el elemento es un archivo
	 */
	public FileItemState(String name, boolean isFile) {
		// Only name and directory carry information here; every other flag is false.
		this.name = name;

		this.directory = !isFile;
		this.hasUploadTask = false;
		this.topLevelOutgoingShare = false;
		this.shared = false;
		this.topLevelIncomingShare = false;
		this.sharedNotSynced = false;
		this.cancelledShare = false;
		this.pendingShare = false;
        this.local = false;
		this.isChanged = false;
	}

	/**
	 * Devuelve la ruta de la carpeta o archivo
	 * @return ruta del elemento
	 */
	@Override
	public final String toString() {
		return this.name;
	}

	@Override
	public final boolean equals(Object o) {
		// Requires the same class and the same path; a null argument gives false.
		return o != null && o.getClass().equals(getClass()) && name.equals(((FileItemState)o).name);
	}

	/**
	 * Devuelve el hash code de la ruta de la carpeta o archivo
	 * @return hash code
	 */
	@Override
	public final int hashCode() {
		return name.hashCode();
	}
}
