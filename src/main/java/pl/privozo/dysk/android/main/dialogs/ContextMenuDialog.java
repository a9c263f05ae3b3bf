/*
 * Shows the per-item context menu of the file browser. The caller passes the item's details in the
 * arguments under the KEY_ constants. onCreateDialog turns share state, link id, item type, path
 * depth and write access into a list of menu labels. The inner list dialog matches the clicked
 * label against the same string resources to pick an action: download or send through
 * DownloadTask, public-link tasks and dialogs, delete, rename, share or move. Sending needs the
 * storage read permission; if it is missing, a transparent activity is started for request code 3
 * and onActivityResult resumes the send or explains the refusal.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.activities.TransparentPermissionActivity;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.Callback;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.main.FileItemState;
import pl.privozo.dysk.android.main.download.DeletePublicLinkTask;
import pl.privozo.dysk.android.main.download.DownloadTask;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.Analytics;

public class ContextMenuDialog extends SafeDialogFragment {
	/**
	 * All argument keys share this class-name prefix so they stay distinct when the bundle is
	 * passed on to other dialogs' arguments.
	 */
	private static final String KEY_PREFIX = ContextMenuDialog.class.getName() + ".";

	public static final String KEY_DIALOG_TITLE = KEY_PREFIX + "dialog_title";
	public static final String KEY_PATH = KEY_PREFIX + "path";
	public static final String KEY_LINK_ID = KEY_PREFIX + "link_id";
	public static final String KEY_NAME = KEY_PREFIX + "name";
	public static final String KEY_SIZE = KEY_PREFIX + "size";
	public static final String KEY_IS_FILE = KEY_PREFIX + "is_file";
	public static final String KEY_HASH = KEY_PREFIX + "hash";
	public static final String KEY_IS_IN_SHARE = KEY_PREFIX + "is_in_share";
	public static final String KEY_IS_OUT_SHARE = KEY_PREFIX + "is_out_share";
	public static final String KEY_DESTINATION = KEY_PREFIX + "destination";
	public static final String KEY_ORIG_DEST = KEY_PREFIX + "orig_dest";
	public static final String KEY_CAN_WRITE = KEY_PREFIX + "can_write";
	public static final String KEY_WITHIN_INC_SHARE = KEY_PREFIX + "within_inc_share";
	public static final String KEY_SHOULD_BE_SENT = KEY_PREFIX + "should_be_sent";
	public static final String KEY_SELECTED_NAMES = KEY_PREFIX + "selected_names";
	public static final String KEY_SELECTED_FILES = KEY_PREFIX + "selected_files";
	public static final String KEY_IS_OPENABLE = KEY_PREFIX + "is_openable";

	/**
	 * Cleared while the permission activity is pending so the menu stays open to receive its
	 * result, then set again in onActivityResult.
	 */
	private boolean dismissOnAction = true;
	private Callback sendEmailCallback = new SendEmailCallback(this);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();

		ArrayList<String> menuEntries = new ArrayList<String>(7);
		menuEntries.add(getString(R.string.ctx_download));

		// Items shared with the user, or inside such a share, get no link or share entries; only
		// the share root itself offers giving the share up.
		if (args.getBoolean(KEY_IS_IN_SHARE) || args.getBoolean(KEY_WITHIN_INC_SHARE)) {
			if (!args.getBoolean(KEY_WITHIN_INC_SHARE))
				menuEntries.add(getString(R.string.ctx_give_up_share));
		} else {
			menuEntries.add(getString(R.string.ctx_share_publink));
			if (args.getString(KEY_LINK_ID) != null) {
				menuEntries.add(getString(R.string.ctx_copy_publink));
				menuEntries.add(getString(R.string.ctx_cancel_publink));
			} else {
				menuEntries.add(getString(R.string.ctx_create_publink));
			}
			// The split with limit -1 keeps trailing empty strings, so "/a/b" gives three parts
			// and is offered for sharing, while "/a/b/c" or "/a/b/" gives four and is not; only
			// folders qualify.
			if (!args.getBoolean(KEY_IS_FILE) && args.getString(KEY_PATH).split("/", -1).length <= 3) {
				menuEntries.add(getString(R.string.ctx_share));
			}
		}

		if (args.getBoolean(KEY_IS_FILE)) {
			menuEntries.add(getString(R.string.ctx_send));
		}

		if (args.getBoolean(KEY_CAN_WRITE)) {
			// Move and rename are hidden for items shared in either direction, but remove stays
			// available for any writable item.
			if (!args.getBoolean(KEY_IS_IN_SHARE) && !args.getBoolean(KEY_IS_OUT_SHARE)) {
				menuEntries.add(getString(R.string.ctx_move));
				menuEntries.add(getString(R.string.ctx_chg_name));
			}
			menuEntries.add(getString(R.string.ctx_remove));
		}

		return new ContextListDialog(menuEntries);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 3 comes from the permission activity started by the send entry; on
			// RESULT_OK this repeats that entry's send logic.
			case 3:
				if (Activity.RESULT_OK == resultCode) {
					dismissOnAction = true;
					Analytics.sendEvent("menu", "send email");
					// The limit is 25 * 1024 * 1024 = 26214400 bytes; larger files only get a
					// message.
					if (getArguments().getLong(KEY_SIZE) > 25 * 1024 * 1024) {
						OnetDiscApplication.showMessage(R.string.ctx_send_att_too_big);
					} else {
						if (OnetDiscApplication.getInstance().userPrefs.shouldShowMailDialog()) {
							SendDownloadDialog.newInstance(getArguments()).show(getFragmentManager(), null);
						} else {
							startTransfer(getArguments(), true);
						}
					}
					dismissAllowingStateLoss();
					break;
				}
				// A denied permission (a cancelled result) falls through to the explanation.
			// A cancelled result of any request code shows the storage-permission explanation.
			default:
				// The permission name is appended to the explanation text; the alert's OK button
				// closes only the alert, and the menu itself is dismissed at once.
				if (Activity.RESULT_CANCELED == resultCode) {
					dismissOnAction = true;
					AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.permission_dialog_message)+" "+ Manifest.permission.READ_EXTERNAL_STORAGE)
							.setPositiveButton(getString(R.string.ok), new DismissOnClickListener(this)).create();
					dialog.show();
					dismissAllowingStateLoss();

				}
				break;
		}
	}

	/**
	 * Starts a DownloadTask over the whole argument bundle; attachable selects SEND mode,
	 * otherwise STORE mode is used.
	 */
	void startTransfer(Bundle data, boolean attachable) {
		FragmentActivity ctx = getActivity();
		new DownloadTask(ctx, attachable ? DownloadTask.Mode.SEND : DownloadTask.Mode.STORE).start(data);
	}

	/**
	 * Lists the labels built in onCreateDialog under the title passed in the arguments, and runs
	 * the action for the clicked label.
	 */
	private final class ContextListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

		public ContextListDialog(ArrayList<String> menuEntries) {
			super(getActivity());

			setContentView(R.layout.ctx_list_dialog);
			final ListView list = (ListView) findViewById(R.id.list);
			TextView dialogTitle = (TextView) findViewById(R.id.headerText);
			dialogTitle.setText(getArguments().getString(KEY_DIALOG_TITLE));
			list.setAdapter(new MenuItemAdapter(getActivity(), menuEntries));
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			final Bundle args = getArguments();
			// Actions are chosen by comparing the clicked label with the resource strings rather
			// than by position, because which entries are present varies with the item.
			final String contextOption = (String) adapterView.getItemAtPosition(position);
			if (getString(R.string.ctx_download).equals(contextOption)) {
				startTransfer(args, false);
			} else if (getString(R.string.ctx_cancel_publink).equals(contextOption)) {
				final DeletePublicLinkTask task = new DeletePublicLinkTask();
				task.start(new String[] { args.getString(KEY_LINK_ID) });
			} else if (getString(R.string.ctx_remove).equals(contextOption)) {
				DeleteQuestionDialog.newInstance(args).show(getFragmentManager(), null);
			} else if (getString(R.string.ctx_chg_name).equals(contextOption)) {
				FileNameDialog.newInstance(args.getString(KEY_PATH), false, args.getBoolean(KEY_IS_FILE), args.getString(KEY_NAME)).show(getFragmentManager(), null);
			} else if (getString(R.string.ctx_give_up_share).equals(contextOption)) {
				// Uses the give-up-share label as the dialog tag, while the remove entry shows the
				// same dialog with no tag.
				DeleteQuestionDialog.newInstance(args).show(getFragmentManager(), contextOption);
			} else if (getString(R.string.ctx_share_publink).equals(contextOption)) {
				if (args.getBoolean(KEY_IS_FILE))
					Analytics.sendEvent("menu", "share file");
				else
					Analytics.sendEvent("menu", "share folder");

				// With an existing link the share flow runs directly; without one, PublinkDialog
				// first creates the link and, with perform_share true, shares it.
				final String linkId = args.getString(KEY_LINK_ID);
				if (linkId == null) {
					PublinkDialog.newShareInstance(args, true).show(getFragmentManager(), null);
				} else {
					AppUtils.sharePublicLink(linkId);
				}
			} else if (getString(R.string.ctx_copy_publink).equals(contextOption)) {
				AppUtils.copyPublicLink(args.getString(KEY_LINK_ID));
			} else if (getString(R.string.ctx_create_publink).equals(contextOption)) {
				Analytics.sendEvent("menu", "public link creation");
				PublinkDialog.newShareInstance(args, false).show(getFragmentManager(), null);
			} else if (getString(R.string.ctx_share).equals(contextOption)) {
				ShareDialog share = ShareDialog.newInstance(args);
				share.show(getFragmentManager(), ShareDialog.SHARE_DIALOG_TAG);
			} else if (getString(R.string.ctx_send).equals(contextOption)) {
				// The size check and the mail-dialog choice are repeated in onActivityResult and
				// SendEmailCallback, so all three places must change together.
				if (ContextCompat.checkSelfPermission(ContextMenuDialog.this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Analytics.sendEvent("menu", "send email");
					if (args.getLong(KEY_SIZE) > 25 * 1024 * 1024) {
						OnetDiscApplication.showMessage(R.string.ctx_send_att_too_big);
					} else {
						if (OnetDiscApplication.getInstance().userPrefs.shouldShowMailDialog()) {
							SendDownloadDialog.newInstance(args).show(getFragmentManager(), null);
						} else {
							startTransfer(args, true);
						}
					}
				} else {
					// Keeps the menu open so this fragment's onActivityResult can receive request
					// code 3.
					dismissOnAction = false;
					Intent intent = new Intent(ContextMenuDialog.this.getContext(), TransparentPermissionActivity.class);
					startActivityForResult(intent, 3);
				}
			} else if (getString(R.string.ctx_move).equals(contextOption)) {

				// The chosen item is passed as a one-element FileItemState list; the result for
				// request code 1 goes to the target fragment, which the caller must have set.
				final Bundle data = getArguments();

				final Intent intent = new Intent(getActivity(), ChooserActivity.class);
				ArrayList<FileItemState> items = new ArrayList<FileItemState>(1);
				items.add(new FileItemState(data.getString(KEY_PATH), data.getBoolean(KEY_IS_FILE)));
				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_SELECTED_FILES, items);
				intent.putExtras(bundle);
				Fragment fragment = getTargetFragment();

				fragment.startActivityForResult(intent, 1);
			}
			// Every action except a pending permission request closes the menu.
			if (dismissOnAction)
				dismissAllowingStateLoss();
		}
	}
}
