/*
 * Routes taps on the file browser's bottom-bar buttons to the owning FileBrowserFragment. The add,
 * view-type, camera, search and sort buttons work with nothing selected. The download, delete,
 * link and move buttons act only on a non-empty selection. A local flag decides at the end whether
 * the bottom bar is hidden.
 */
package pl.privozo.dysk.android.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.openintents.filemanager.IntentFilterActivity;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.dialogs.DeleteQuestionDialog;
import pl.privozo.dysk.android.main.dialogs.PublinkDialog;
import pl.privozo.dysk.android.main.dialogs.ShareActionDialog;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.android.util.AppUtils;

final class BottomButtonClickListener
implements View.OnClickListener {

    /**
     * Owner of the buttons; every branch of onClick reads it or calls into it, including its
     * selection list.
     */
    final FileBrowserFragment fragment;

    BottomButtonClickListener(final FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        final int viewId = v.getId();

        // Buttons checked before the selection test work even when nothing is selected, and each
        // returns without reaching the bar-hiding step at the end.
        if (viewId == R.id.bottom_add_btn) {
            fragment.showAddMenu();
            return;
        }
        if (viewId == R.id.bottom_type_btn) {
            fragment.toggleGridMode();
            return;
        }
        if (viewId == R.id.bottom_camera_btn) {
            fragment.hideBottomBar();
            Analytics.sendEvent("camera", "taking photos opened");
            // When streaming is not allowed the camera is not opened; ShareActionDialog shows its
            // launch-camera dialog instead.
            if (!AppUtils.isStreamingAllowed()) {
                ShareActionDialog.showLaunchCamera(fragment);
                return;
            }
            // The photo is taken only if read access to external storage is already granted.
            // Otherwise the permission is requested with request code 2, and the answer arrives
            // through the fragment's permission-result callback, not here.
            if (ContextCompat.checkSelfPermission(fragment.getContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                fragment.takePhoto();
                return;
            } else {
                fragment.requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
                return;
            }
        }
        if (viewId == R.id.bottom_search_btn) {
            fragment.showSearchDialog();
            return;
        }
        if (viewId == R.id.bottom_sort_btn) {
            fragment.showSortOptions();
            return;
        }
        // The remaining buttons act on selected entries, so an empty selection makes them do
        // nothing.
        if (fragment.selection.isEmpty()) {
            return;
        }
        // Set by the branches that end with the bottom bar hidden: download once the picker is
        // launched, link, and any unrecognised button id.
        boolean hideBottomBarOnExit = false;
        if (viewId == R.id.bottom_dwn_btn) {
            // More than 100 selected entries only shows a message and keeps the bar; exactly 100
            // is still allowed.
            if (fragment.selection.size() > 100) {
                OnetDiscApplication.showMessage(R.string.grp_dwn_size_exceeded);
            } else {
                final Intent launchIntent = new Intent(fragment.getActivity(), IntentFilterActivity.class)
                        .setAction("pl.privozo.dysk.action.PICK_DIRECTORY");
                Bundle extras = new Bundle();
                extras.putBoolean(ContextMenuDialog.KEY_SHOULD_BE_SENT, false);
                extras.putBoolean(ContextMenuDialog.KEY_IS_FILE, false);
                extras.remove(ContextMenuDialog.KEY_IS_OPENABLE);
                // The directory picker receives the selected paths as strings, not the FileEntry
                // objects.
                extras.putStringArrayList(ContextMenuDialog.KEY_SELECTED_NAMES,
                        fragment.getSelectedPaths());
                launchIntent.putExtras(extras);
                // Started from the activity, so the result for request code 2 goes to the
                // activity's onActivityResult, unlike the move branch below.
                fragment.getActivity().startActivityForResult(launchIntent, 2);
                hideBottomBarOnExit = true;
            }
            if (!hideBottomBarOnExit) {
                return;
            }
        } else if (viewId == R.id.bottom_del_btn) {
            // Deletion is confirmed in a dialog that gets the whole selection and this fragment's
            // id; the bar stays visible.
            DeleteQuestionDialog.newInstance(fragment.selection, fragment.getId())
                    .show(fragment.getFragmentManager(), null);
            if (!hideBottomBarOnExit) {
                return;
            }
        } else if (viewId == R.id.bottom_lnk_btn) {
            // A public link is made for the first selected entry only, even when several are
            // selected.
            PublinkDialog.newFileInstance(fragment.selection.get(0))
                    .show(fragment.getFragmentManager(), null);
            hideBottomBarOnExit = true;
            if (!hideBottomBarOnExit) {
                return;
            }
        } else if (viewId == R.id.bottom_mov_btn){
            final Intent launchIntent = new Intent(fragment.getActivity(), ChooserActivity.class);
            // Started from the fragment, so the result for request code 1 returns to the
            // fragment's own onActivityResult; the bar stays visible.
            fragment.startActivityForResult(launchIntent, 1);
            if (!hideBottomBarOnExit) {
                return;
            }
        } else {
            // Any other button id with a non-empty selection only hides the bottom bar.
            hideBottomBarOnExit = true;
        }
        if (hideBottomBarOnExit) {
            fragment.setBottomBarVisible(false);
        }
    }
}
