/*
 * Shows the "add" menu for the current folder of the file browser. newInstance stores the folder
 * path and a write flag in the fragment arguments, and onCreateDialog reads them back into fields.
 * The inner list dialog builds its entries from a string-array resource and drops the first entry
 * when write permission is absent, so click positions are shifted back by one before the switch
 * dispatches. The first entry opens a FileNameDialog; the next two call the gallery or file-system
 * upload on the target fragment, which must be a FileBrowserFragment set by the caller.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.main.FileBrowserFragment;

public final class AddMenuDialog extends SafeDialogFragment {

	private String currentDirPath;
	private boolean hasWritePermission;

	public static AddMenuDialog newInstance(String currentDirPath, boolean hasWritePermission) {
		AddMenuDialog result = new AddMenuDialog();

		Bundle args = new Bundle();
		args.putString("current_dir_path", currentDirPath);
		args.putBoolean("has_write_permission", hasWritePermission);
		result.setArguments(args);
		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fields are filled from the arguments here, so they come back from the saved
		// arguments when the fragment is recreated.
		currentDirPath = getArguments().getString("current_dir_path");
		hasWritePermission = getArguments().getBoolean("has_write_permission");

		return new AddMenuListDialog();
	}

	private final class AddMenuListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

		public AddMenuListDialog() {
			super(getActivity());

			setContentView(R.layout.ctx_list_dialog);
			final ListView list = (ListView) findViewById(R.id.list);
			TextView dialogTitle = (TextView) findViewById(R.id.headerText);
			dialogTitle.setText(R.string.new_menu_dialog_title);
			String[] contextMenuItems = getResources().getStringArray(R.array.add_menu_items);
			ArrayList<String> menuEntries = new ArrayList<>(contextMenuItems.length);
			// Without write permission the sublist starts at index 1, so the first array entry is
			// hidden; for a three-entry array only indexes 1 and 2 are listed.
			menuEntries.addAll(Arrays.asList(contextMenuItems).subList(hasWritePermission ? 0 : 1, contextMenuItems.length));
			list.setAdapter(new MenuItemAdapter(getActivity(), menuEntries));
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			dismissAllowingStateLoss();

			// Maps the visible position back to the array index: without write permission, visible
			// position 0 becomes 1 and so runs pickFromGallery.
			position = hasWritePermission ? position : position + 1;
			switch (position) {
				case 0:
					// A null current path falls back to a fixed default path.
					FileNameDialog.newInstance(currentDirPath == null ? "/Sky Moje Dokumenty" : currentDirPath, true, false, null).show(getFragmentManager(), null);
					break;
				case 1:
					((FileBrowserFragment) getTargetFragment()).pickFromGallery();
					break;
				case 2:
					((FileBrowserFragment) getTargetFragment()).uploadFromFileSystem();
					break;
			}
		}
	}
}
