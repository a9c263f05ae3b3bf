/*
 * Dialog for typing a name, used to create a folder, rename a file or folder, or name shared
 * content before upload. The constructor prefills the field, leaving off the extension for files.
 * The OK handler rebuilds the full name, validates it, then picks one action from the
 * CREATE_DIR_KEY flag, the presence of shared content, and KEY_IS_FILE. After the view attaches,
 * the soft keyboard is requested with a short delay.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.main.download.CreateDirectoryTask;
import pl.privozo.dysk.android.main.download.RenameDirTask;
import pl.privozo.dysk.android.main.download.RenameFileTask;
import pl.privozo.dysk.android.services.UploadService;

import static pl.privozo.dysk.android.main.dialogs.ContextMenuDialog.KEY_IS_FILE;
import static pl.privozo.dysk.android.main.dialogs.ContextMenuDialog.KEY_NAME;
import static pl.privozo.dysk.android.main.dialogs.ContextMenuDialog.KEY_PATH;

public class FileNameDialog extends SafeDialogFragment {

    private static final String CREATE_DIR_KEY = FileNameDialog.class.getName() + "cr_dir";

    // splits a name at its first dot (not at the start) into base name and extension with the dot
    static String[] splitExtension(String fileName) {
        // Examples: "photo.tar.gz" gives "photo" and ".tar.gz"; ".hidden" has its dot at index 0,
        // so it gives ".hidden" and ""; "notes" gives "notes" and "".
        int dotIndex = fileName.indexOf('.');
        return dotIndex > 0 ? new String[]{fileName.substring(0, dotIndex), fileName.substring(dotIndex, fileName.length())}
                : new String[]{fileName, ""};
    }

    public static FileNameDialog newInstance(String path, boolean createDir, boolean isFile, String name) {
        FileNameDialog dialog = new FileNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bundle.putString(KEY_NAME, name);
        bundle.putBoolean(KEY_IS_FILE, isFile);
        bundle.putBoolean(CREATE_DIR_KEY, createDir);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Share form: writes into the caller's bundle, so extras already there, such as the shared
     * content that onClick checks for, remain part of the arguments.
     */
    public static FileNameDialog newInstance(Bundle bundle, String path, String shareName) {
        FileNameDialog fnd = new FileNameDialog();

        bundle.putString(KEY_PATH, path);
        bundle.putString(KEY_NAME, shareName);
        bundle.putBoolean(KEY_IS_FILE, false);
        bundle.putBoolean(CREATE_DIR_KEY, false);

        fnd.setArguments(bundle);

        return fnd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new FileNameView();
    }

    private final class FileNameView extends BaseDialog implements View.OnClickListener, TextView.OnEditorActionListener, Runnable {

        private Button okButton;

        private Button cancelButton;

        EditText nameField;

        FileNameView() {
            super(getActivity());

            boolean createDir = getArguments().getBoolean(CREATE_DIR_KEY);

            setContentView(R.layout.et_dialog);

            okButton = (Button) findViewById(R.id.yes_btn);
            cancelButton = (Button) findViewById(R.id.no_btn);

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            okButton.setText(R.string.et_yes_txt);
            cancelButton.setText(R.string.cancel);

            final int resId = createDir ? R.string.new_folder : R.string.rename_dial_title;
            ((TextView) findViewById(R.id.headerText)).setText(resId);

            nameField = (EditText) findViewById(R.id.name_et);
            String dialogName = getArguments().getString(KEY_NAME);
            // Files show only the base name, so the extension is not edited here; onClick appends
            // the original extension back.
            nameField.setText(getArguments().getBoolean(KEY_IS_FILE) ? splitExtension(dialogName)[0] : dialogName);
            nameField.setHint(createDir ? R.string.cr_dir_hint : R.string.rename_dial_hint);
            nameField.setOnEditorActionListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yes_btn) {
                boolean isFile = getArguments().getBoolean(KEY_IS_FILE);
                String name = nameField.getText().toString();

                if (getArguments().getBoolean(KEY_IS_FILE)) {
                    // Example: stored name "report.pdf" and typed "summary" give "summary.pdf";
                    // the extension comes from the stored name, not from the typed text.
                    name = name + splitExtension(getArguments().getString(KEY_NAME))[1];
                }

                // Trimming happens before any check, so for a folder a name of only spaces becomes
                // empty and is rejected.
                name = name.trim();

                String path = getArguments().getString(KEY_PATH);
                // For a new folder, path is the parent and fullPath the child; for a rename, path
                // is the item itself and newPath replaces its last segment. Example: path
                // "/docs/report.pdf" with name "summary.pdf" gives newPath "/docs/summary.pdf".
                final String fullPath = path + '/' + name;
                final String newPath = new File(path).getParent() + '/' + name;

                // Rejects an empty name, a target path over 255 characters (a rename's is newPath), or
                // a name that sanitize changes. Returning here keeps the dialog open with the error shown.
                if (name.length() == 0 || (getArguments().getBoolean(CREATE_DIR_KEY) || getArguments().containsKey("extra.share.content")
                        ? fullPath : newPath).length() > 255 ||
                        !org.openintents.filemanager.lists.FileNames.sanitize(name).equals(name)) {
                    nameField.setError(getString(R.string.name_incorrect));
                    return;
                } else {
                    // The branches are tried in order: folder creation, shared-content upload,
                    // unchanged name, then rename.
                    if (getArguments().getBoolean(CREATE_DIR_KEY)) {
                        new CreateDirectoryTask(getFragmentManager()).start(new String[]{fullPath});
                    } else if (getArguments().containsKey("extra.share.content")) {

                        // The chosen name is stored in the arguments before the bundle is queued,
                        // and the host activity is then finished; the dialog is also dismissed
                        // below.
                        getArguments().putString("extra.share.name", name);
                        UploadService.enqueueSharedBundle(getArguments(), path);
                        getActivity().finish();
                    } else if(new File(path).getName().equals(name)) {
                        nameField.setError(getString(R.string.same_file_name));
                        return;
                    }
                    else {
                        if (isFile) {
                            // A file rename sends both full paths, while a folder rename sends the
                            // old path and the bare new name.
                            new RenameFileTask(getFragmentManager()).start(new String[]{path, newPath});
                        } else {
                            new RenameDirTask(getFragmentManager()).start(new String[]{path, name});
                        }
                    }
                }
            }
            // Reached by the cancel button and by every accepted name; the error branches return
            // before this.
            dismissAllowingStateLoss();
        }

        @Override
        public final void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Posting with a 10 ms delay asks for the keyboard after the window has been attached
            // rather than inside the attach call.
            nameField.postDelayed(this, 10);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean callListener = false;

            // Only the keyboard's Done action with no key event submits; returning true then marks
            // the action handled, and anything else is left to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE && event == null) {
                onClick(okButton);
                callListener = true;
            }
            return callListener;
        }

        @Override
        public void run() {
            final FragmentActivity activity = getActivity();

            // The fragment may be detached by the time the delayed call runs, in which case no
            // keyboard is requested.
            if (activity != null) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
