/*
 * Opens the row's context menu dialog on a click, unless the bottom bar is shown, and sends an
 * analytics event first.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.View;

import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.util.Analytics;

final class MenuClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final Bundle arguments;
	final boolean isFile;
	final String linkId;

	MenuClickListener(FileListAdapter fileListAdapter, Bundle arguments, boolean isFile, String linkId) {
		this.adapter = fileListAdapter;
		this.arguments = arguments;
		this.isFile = isFile;
		this.linkId = linkId;
	}

	@Override
	public final void onClick(View view) {
		if (!this.adapter.fragment.isBottomBarShown()) {
			Analytics.sendEvent("menu", "open menu");
			ContextMenuDialog contextMenuDialog = new ContextMenuDialog();
			// The flags are put into the listener's own bundle rather than a copy, and that same
			// Bundle object becomes the dialog's arguments, along with the link id only when one
			// is set.
			this.arguments.putBoolean(ContextMenuDialog.KEY_IS_FILE, this.isFile);
			if (this.linkId != null) {
				this.arguments.putString(ContextMenuDialog.KEY_LINK_ID, this.linkId);
			}
			contextMenuDialog.setArguments(this.arguments);
			// Request code 1 makes the browsing fragment the dialog's target, so the dialog can
			// reach it through getTargetFragment.
			contextMenuDialog.setTargetFragment(this.adapter.fragment, 1);
			contextMenuDialog.show(this.adapter.fragment.getFragmentManager(), null);
		}
	}
}
