/*
 * Asks the user to confirm cancelling one pending upload. newInstance stores the File in the
 * arguments, and the inner question dialog reads it to build its header. A yes click looks the
 * task up in UploadQueue by that file, cancels it, and then reloads the file browser shown in the
 * content container. A no click only dismisses.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.main.FileBrowserFragment;
import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.android.services.UploadQueue;

public class CancelUploadDialog extends SafeDialogFragment {
	/**
	 * Prefixed with the class name so this argument key cannot clash with other keys in the same
	 * bundle.
	 */
	private static final String FILE_ARG = CancelUploadDialog.class.getName() + ".FILE";

	public static CancelUploadDialog newInstance(File file) {
		Bundle args = new Bundle();
		args.putSerializable(FILE_ARG, file);
		CancelUploadDialog fragment = new CancelUploadDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new ConfirmDialog();
	}

	private final class ConfirmDialog extends BaseDialog implements View.OnClickListener {
		private File file;

		private ConfirmDialog() {
			super(getActivity());

			setContentView(R.layout.question_dialog);
			file = (File) getArguments().getSerializable(FILE_ARG);
			TextView headerText = (TextView) findViewById(R.id.headerText);
			headerText.setText(getString(R.string.upload_file_cancel_question, file.getName()));

			findViewById(R.id.yes_btn).setOnClickListener(this);
			findViewById(R.id.no_btn).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Both buttons dismiss first; only yes does further work.
			dismissAllowingStateLoss();
			int id = view.getId();
			switch (id) {
			case R.id.yes_btn:
				// The task may no longer be queued, so null is skipped. A message appears only
				// when cancelUpload returns true.
				FileUploadTask t = UploadQueue.findByFile(file);
				if (t != null) {
					if (t.cancelUpload()) {
						OnetDiscApplication.showMessage(R.string.upload_file_msg_panel_txt, t.file.getName());
					}
				}
				// The browser is reloaded whether or not a task was found and cancelled.
				final FragmentManager manager = getFragmentManager();
				if (manager != null) {
					// Only a FileBrowserFragment in the content container is reloaded; any other
					// fragment there is left as is.
					final Fragment fragment = manager.findFragmentById(R.id.content);
					if (fragment instanceof FileBrowserFragment) {
						((FileBrowserFragment) fragment).reloadItems();
					}
				}
			}
		}
	}
}
