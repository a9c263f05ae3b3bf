package pl.privozo.dysk.android.main;

import android.content.DialogInterface;

final class ConfirmDialogListener
    implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ConfirmDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface d,
            final int which) {
        // Only the positive button uploads the attachment and closes the app; negative, neutral
        // and list taps do nothing here.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            activity.uploadAttachment();
            MainActivity.finishDelayed(activity);
            break;
        default:
            break;
        }
    }
}
