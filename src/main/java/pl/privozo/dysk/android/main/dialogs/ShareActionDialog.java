package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.main.FileBrowserFragment;
import pl.privozo.dysk.android.services.UploadService;

/**
 * Dialog confirming a file upload, a camera launch or a share coming from another application
 * 
 */
public final class ShareActionDialog extends SafeDialogFragment {
    /**
     * Stored in the arguments under "action". It decides what the yes button does.
     */
    public static enum Action {
        /**
         * Upload file to Onet Disk
         */
        UploadFile,
        
        /**
         * Share coming from another application
         */
        ExternalShare,
        
        /**
         * Launch the camera and send a snapshot to Onet Disk
         */
        LaunchCamera
    }
    
    /**
     * Upload file to Onet Disk
     * 
     * @param fm A valid {@link FragmentManager} instance
     * @param intent The intent to handle
     * @param dirname Where the file will be uploaded to
     */
    public static void showUploadFile(FragmentManager fm, Parcelable intent, String dirname) {
        ShareActionDialog sad = new ShareActionDialog();
        Bundle args = new Bundle();
        // The keys "action", "data" and "dirname" are read back in onClick.
        args.putSerializable("action", Action.UploadFile);
        args.putParcelable("data", intent);
        args.putString("dirname", dirname);
        sad.setArguments(args);
        sad.show(fm, null);
    }

    /**
     * Share coming from another application
     * 
     * @param fm A valid {@link FragmentManager} instance
     */
    public static void showExternalShare(FragmentManager fm) {
        ShareActionDialog sad = new ShareActionDialog();
        Bundle args = new Bundle();
        args.putSerializable("action", Action.ExternalShare);
        sad.setArguments(args);
        // The tag is ShareDialog's class name, not this class's.
        sad.show(fm, ShareDialog.class.getName());
    }
    
    /**
     * Launch the camera and send a snapshot to Onet Disk
     * 
     * @param target A valid {@link FileBrowserFragment} instance
     */
    public static void showLaunchCamera(FileBrowserFragment target) {
        ShareActionDialog sad = new ShareActionDialog();
        Bundle args = new Bundle();
        args.putSerializable("action", Action.LaunchCamera);
        sad.setArguments(args);
        // Required, because yes casts the target to FileBrowserFragment to call takePhoto.
        sad.setTargetFragment(target, 0);
        sad.show(target.getFragmentManager(), ShareDialog.class.getName());
    }
    
    @Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ShareActionDialogContent();
    }
    
    /**
     * Provides the actual dialog content - view and its interaction with the user
     * 
     */
    private final class ShareActionDialogContent extends BaseDialog implements View.OnClickListener {
        public ShareActionDialogContent() {
            super(getActivity());
            setContentView(R.layout.stream_dialog);

            ((TextView) findViewById(R.id.headerText)).setText(R.string.streaming_addinfo_header);
            final Button yesButton = (Button) findViewById(R.id.yes_btn);
            final Button noButton = (Button) findViewById(R.id.no_btn);
            // The yes button, labelled skip, carries out the action. For ExternalShare it only
            // closes the dialog.
            yesButton.setText(R.string.skip);
            noButton.setText(R.string.cancel);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Clicks after the fragment has lost its activity are ignored.
            if (getActivity() != null) {
                dismissAllowingStateLoss();
                final Bundle args = getArguments();
                final Action action = (Action)args.getSerializable("action");
                final int clickedButtonId = v.getId();
                if (clickedButtonId == R.id.yes_btn) {
                    if (action == Action.LaunchCamera) {
                        ((FileBrowserFragment)getTargetFragment()).takePhoto();
                    } else if (action == Action.UploadFile) {
                        // "data" must hold an Intent, or this cast fails. Only its extras are
                        // queued, together with the target dirname.
                        final Intent intent = (Intent)getArguments().getParcelable("data");

                        UploadService.enqueueSharedBundle(intent.getExtras(), getArguments().getString("dirname"));
                    }
                }
                // Cancelling an external share also finishes the host activity. For the other
                // actions, cancel only dismisses the dialog.
                if (clickedButtonId == R.id.no_btn && action == Action.ExternalShare) {
                    getActivity().finish();
                }
            }
        }
    }
}
