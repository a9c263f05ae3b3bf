/*
 * Click handler for the attachment upload dialog that DeepLinkInitListener shows. Its positive
 * button calls uploadAttachment on the activity reached through that listener.
 */
package pl.privozo.dysk.android.main;

import android.content.DialogInterface;

final class AttachmentDialogListener implements android.content.DialogInterface.OnClickListener
{
    /**
     * Kept only to reach its activity when the positive button is clicked.
     */
    final DeepLinkInitListener parent;

    AttachmentDialogListener(DeepLinkInitListener deeplinkinitlistener)
    {
        parent = deeplinkinitlistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Any other button does nothing.
        switch(i)
        {
        default:
            return;

        case DialogInterface.BUTTON_POSITIVE:
            parent.activity.uploadAttachment();
            break;
        }
    }
}
