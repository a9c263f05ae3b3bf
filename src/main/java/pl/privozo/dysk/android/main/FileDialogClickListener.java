/*
 * On a click, opens a CancelUploadDialog for the given local file through the adapter fragment's
 * fragment manager, with no tag.
 */
package pl.privozo.dysk.android.main;

import android.view.View;

import java.io.File;

import pl.privozo.dysk.android.main.dialogs.CancelUploadDialog;

final class FileDialogClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final File file;

	FileDialogClickListener(FileListAdapter fileListAdapter, File file) {
		this.adapter = fileListAdapter;
		this.file = file;
	}

	@Override
	public final void onClick(View view) {
		CancelUploadDialog.newInstance(this.file).show(adapter.fragment.getFragmentManager(), null);
	}
}
