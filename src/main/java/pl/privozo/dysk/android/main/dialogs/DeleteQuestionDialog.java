/*
 * Confirms deleting one item, deleting a selection of files, or giving up an incoming share. The
 * header text is chosen from the fragment tag and from whether a file list is in the arguments. On
 * yes, the list case hides the browser's bottom bar and starts DeleteSelectionTask, while the
 * single case hands the whole argument bundle to DeleteItemTask.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.main.FileBrowserFragment;
import pl.privozo.dysk.android.main.FileItemState;
import pl.privozo.dysk.android.main.download.DeleteItemTask;
import pl.privozo.dysk.android.main.download.DeleteSelectionTask;

import static pl.privozo.dysk.android.main.dialogs.ContextMenuDialog.KEY_NAME;
import static pl.privozo.dysk.android.main.dialogs.ContextMenuDialog.KEY_SELECTED_FILES;

public class DeleteQuestionDialog extends SafeDialogFragment {

    /**
     * Argument key holding the container id used to look up the FileBrowserFragment in the
     * multi-file case.
     */
    private static final String FRAGMENT_ID_KEY = DeleteQuestionDialog.class.getName();

    /**
     * Single-item form: the caller's bundle becomes the arguments as it is, and onClick later
     * passes it whole to DeleteItemTask, so it must hold what that task reads, plus KEY_NAME for
     * the header.
     */
    public static DeleteQuestionDialog newInstance(Bundle args) {
        DeleteQuestionDialog dialog = new DeleteQuestionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds a multi-file delete. The list is copied into an ArrayList so it can be stored as
     * Serializable. The fragment id is stored under FRAGMENT_ID_KEY and later used for
     * finding the FileBrowserFragment. No name is stored, so the header uses the group question.
     */
    public static DialogFragment newInstance(List<FileItemState> selectedFiles, int fragmentId) {

        DeleteQuestionDialog frag = new DeleteQuestionDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SELECTED_FILES, new ArrayList<>(selectedFiles));
        bundle.putInt(FRAGMENT_ID_KEY, fragmentId);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DeleteQuestionView();
    }

    private final class DeleteQuestionView extends BaseDialog implements View.OnClickListener {

        DeleteQuestionView() {
            super(getActivity());

            setContentView(R.layout.question_dialog);

            final String fileName = getArguments().getString(KEY_NAME);
            final TextView headerView = (TextView) findViewById(R.id.headerText);

            // The tag given when the dialog was shown selects the text: a tag equal to the
            // give-up-share string asks about rejecting the share, even when a file list is
            // present.
            if(getString(R.string.ctx_give_up_share).equals(getTag())) {
                headerView.setText(getString(R.string.reject_inc_share_question, fileName));
            }
            else {

                if (getArguments().containsKey(KEY_SELECTED_FILES)) {
                    headerView.setText(getString(R.string.delete_group_question));
                } else {
                    headerView.setText(getString(R.string.delete_question, fileName));
                }
            }
            findViewById(R.id.yes_btn).setOnClickListener(this);
            findViewById(R.id.no_btn).setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Closing comes first so both buttons end the dialog; only the yes button goes on to
            // start work.
            dismissAllowingStateLoss();

            if (v.getId() == R.id.yes_btn) {

                final FragmentManager fm = getFragmentManager();

                // With no fragment manager, neither task is started, so a yes press then does
                // nothing further.
                if (fm != null) {
                    // dismiss the dialog that may still be shown under this tag
                    DialogFragment oldDialog = (DialogFragment) fm.findFragmentByTag(ShareDialog.SHARE_DIALOG_TAG);

                    if (oldDialog != null) {
                        oldDialog.dismissAllowingStateLoss();
                    }

                    final Serializable files = getArguments().getSerializable(KEY_SELECTED_FILES);

                    if (files != null) {
                        // The browser fragment is found by the id saved in newInstance; if it is
                        // not found, the delete still runs without hiding the bar.
                        final FileBrowserFragment fbf = (FileBrowserFragment) fm.findFragmentById(getArguments().getInt(FRAGMENT_ID_KEY));

                        if (fbf != null) {
                            fbf.setBottomBarVisible(false);
                        }

                        new DeleteSelectionTask(fm).start(new Serializable[]{files});

                    } else {
                        new DeleteItemTask(fm, getArguments()).start(new Void[0]);
                    }
                }
            }
        }
    }
}
