package pl.privozo.dysk.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArraySet;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;

/**
 * Fragment que muestra las cargas recientes.
 */
public class RecentFilesFragment extends FileBrowserFragment implements UploadQueue.Listener {
	/**
	 * Tag que identifica al Fragment.
	 */
	public static final String TAG = RecentFilesFragment.class.getName();
	/**
	 * Objeto para ordenar Cargas recientes.
	 */
	private static final FileItemComparator RECENT_COMPARATOR = new FileItemComparator(true);

	/**
	 * Conjunto de elementos recientes.
	 */
	private CopyOnWriteArraySet<FileEntry> recentItems = new CopyOnWriteArraySet<>();
	/**
	 * Tiempo "broadcast" del último intento para cargar una lista a través de una llamada a onProgressChanged
	 */
	private volatile long lastBroadcastTime = SystemClock.elapsedRealtime() + 1000;

	/**
	 * Método "litener" para cuando la Vista es creada. Llama a la vista de super FileBrowserFragment.java y muestra un mensaje en la lista de Fragment de Cargas Recientes.
	 * @param view Vista que se utiliza.
	 * @param savedInstanceState Objeto para guardar información.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyView.setText(getString(R.string.unknown_recent_list));
	}

	/**
	 * Permite esconder la Barra inferior de menú. Crea la vista a partir de los datos de su padre, FileBrowserFragment.java.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);

		// ocultar linyi poziomej
		setHeaderDividers(false);

		// wyłącz przyciski
		result.findViewById(R.id.bottom_sort_btn).setEnabled(false);
		result.findViewById(R.id.bottom_search_btn).setEnabled(false);
		result.findViewById(R.id.bottom_add_btn).setEnabled(false);
		bottomBar.setVisibility(View.GONE);

		return result;
	}

	/**
	 * Limpia el "listener" de la cola de cargas al pausar el Fragment.
	 */
	@Override
	public void onPause() {
		// loadFolder registers the listener again, so upload events resume after the next load.
		UploadQueue.clearListener();
		super.onPause();
	}

	@Override
	public final void onItemAdded(final FileUploadTask item) {
		recentItems.add(new FileEntry(new LocalFileElem(item), null));
		// The reload runs on the view's UI thread 10 ms later instead of inside this callback.
		rootView.postDelayed(new RefreshRunnable(this), 10);
	}

	@Override
	public final void onProgressChanged(boolean stillProcessing) {
		long now = SystemClock.elapsedRealtime();
		// A final call (stillProcessing false) always broadcasts; intermediate calls broadcast at
		// most once per 500 ms. lastBroadcastTime starts 1000 ms ahead, so intermediate calls are
		// held back for about 1500 ms after creation. Example: created at t=0, so the mark is
		// 1000; a call at t=1400 gives 400 and is skipped, while one at t=1600 gives 600 and is
		// sent.
		if (!stillProcessing || now - lastBroadcastTime > 500) {
			OnetDiscApplication.getInstance().sendLocalBroadcast(
					new Intent(ProxyService.refreshAction)
							.putExtra("extra_content_changed", false) // realna zmiana
							.putExtra("extra_upload_progress_changed", true)); // przerywnik
			lastBroadcastTime = now;
		}
	}

	@Override
	protected final void loadFolder(String path) {
		// The list is rebuilt from scratch: pending local uploads first, then server elements.
		// sortItems then sets the final order, so the insertion order does not matter.
		items.clear();
		items.addAll(recentItems);

		// komplety z serwera (wnioski)
		if (elements != null) {
			for (MngMetaInfElem elem : elements.getElements()) {
				String perm = elem.getStringProperty("privileges");
				FileEntry fileEntry = new FileEntry(elem, findPublicLink(elem, perm));
				// Only "rw" grants write access; any other non-null value gives read-only. A null
				// privileges property leaves the entry as built.
				if (perm != null)
					fileEntry = fileEntry.withAccess("rw".equals(perm), true); // TODO współdzielone przychodzące!
				items.add(fileEntry);
			}
		}
		sortItems();
		removeStaleSelections();

		UploadQueue.setListener(this);
	}

	@Override
	public final void reloadItems() {
		// Rebuilt from the queue, so local entries for tasks that have left the queue disappear.
		recentItems.clear();
		for (FileUploadTask task : UploadQueue.getItems())
			recentItems.add(new FileEntry(new LocalFileElem(task), null));
		loadFolder(currentPath);
	}

	@Override
	protected final void dropUploaded(MngMetaInfElem item) {
		// kontenery w kontenerach...
		if (item.isDir()) {
			// Walks nested directories. A directory without a child list contributes nothing.
			MngMetaInfElemList children = item.getChildElementList();
			if (children != null)
				for (MngMetaInfElem child : children.getElements())
					dropUploaded(child);
		}
		// poszczegolne pliki
		else {
			// CopyOnWriteArraySet iterates over a snapshot, so removing entries inside this loop
			// cannot throw ConcurrentModificationException.
			for (FileEntry entry : recentItems) {
				// The cast holds because recentItems is filled only with LocalFileElem entries. A
				// server file named after an upload id replaces its local placeholder.
				String uploadId = ((LocalFileElem)entry.elem).file.uploadId;
				if (uploadId != null && uploadId.equals(item.getStringProperty("name")))
					recentItems.remove(entry);
			}
		}
	}

	@Override
	protected final void onFileTreeLoaded(Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> result) {
		// Only the third status's element list is kept; the other two results are ignored here.
		elements = result.third.getElemList();
	}

	@Override
	protected final void loadRoot() {
		// do nothing
	}

	@Override
	protected final Comparator<FileEntry> createComparator() {
		return RECENT_COMPARATOR;
	}

	@Override
	protected final boolean isSelectionDisabled() {
		return true;
	}
}
