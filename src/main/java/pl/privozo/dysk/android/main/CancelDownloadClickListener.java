/*
 * On a click, goes through each row of the fragment's download cursor and asks the system
 * DownloadManager to remove every download whose stored URI matches the URI the API client builds
 * for this path.
 */
package pl.privozo.dysk.android.main;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import pl.privozo.dysk.android.OnetDiscApplication;

// cancel download listener
final class CancelDownloadClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final String path;

	CancelDownloadClickListener(FileListAdapter fileListAdapter, String path) {
		this.adapter = fileListAdapter;
		this.path = path;
	}

	@Override
	public final void onClick(View view) {
		FileBrowserFragment fragment = adapter.fragment;
		// An empty cursor makes moveToFirst return false, so the click does nothing.
		if (fragment.downloadCursor.moveToFirst()) {
			do {
				String string = fragment.downloadCursor.getString(fragment.uriColumn);
				// Rows whose URI column is null are skipped.
				if (string != null && string.equals(OnetDiscApplication.apiClient.getUri(path).toString())) {
					DownloadManager downloadManager = (DownloadManager) fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					downloadManager.remove(fragment.downloadCursor.getInt(fragment.idColumn));
				}
			} while (fragment.downloadCursor.moveToNext());
		}
	}
}
