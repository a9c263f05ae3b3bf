/*
 * Handles a tap on a downloadable row. In selection mode the tap toggles the row's checkbox.
 * Otherwise, a path already in transfer only gets a message, and any other path starts a
 * DownloadTask in OPEN mode with the row's argument bundle.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.download.DownloadTask;
import pl.privozo.dysk.android.main.download.SessionTask;

final class DownloadClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final CheckBox checkBox;
	final Bundle arguments;

	DownloadClickListener(FileListAdapter fileListAdapter, CheckBox checkBox, Bundle arguments) {
		this.adapter = fileListAdapter;
		this.checkBox = checkBox;
		this.arguments = arguments;
	}

	@Override
	public final void onClick(View view) {
		// A shown bottom bar counts as selection mode here, so the tap goes to the checkbox
		// instead of starting a download.
		if (this.adapter.fragment.isBottomBarShown()) {
			this.checkBox.performClick();
		} else if (SessionTask.isTransferring(this.arguments.getString(ContextMenuDialog.KEY_PATH))) {
			OnetDiscApplication.showMessage(R.string.file_already_downloading);
		} else {
			// The arguments bundle is passed as a one-element array.
			new DownloadTask(this.adapter.fragment.getActivity(), DownloadTask.Mode.OPEN).start(new Bundle[]{this.arguments});
		}
	}
}
