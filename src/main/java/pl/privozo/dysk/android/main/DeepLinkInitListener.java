/*
 * Branch init callback that turns a deep link into a pending attachment upload. When init succeeds
 * and the link data holds attachment, msgref and accountid, the three strings go into
 * PendingTransfer's static fields, which other code shares. Next comes a check that runs whether
 * or not init failed. If MainActivity has already resumed, still flags a pending deep link, and
 * PendingTransfer reports something pending, then MainActivity.clearDeepLinkPending is called. A
 * dialog then offers the upload, and AttachmentDialogListener handles its positive button.
 */
package pl.privozo.dysk.android.main;

import android.app.AlertDialog;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import pl.privozo.dysk.R;

final class DeepLinkInitListener implements Branch.BranchReferralInitListener
{
    final MainActivity activity;

    DeepLinkInitListener(MainActivity activ)
    {
        super();
            activity = activ;
    }

    @Override
    public final void onInitFinished(JSONObject jsonobject, BranchError error)
    {
        if (error==null) {
            Log.d("branch", "onInitFinished");
            Log.d("branch", jsonobject.toString());
            try {
                // All three keys are needed. A link lacking any of them leaves earlier
                // PendingTransfer values untouched, so those can still trigger the dialog.
                if (jsonobject.has("attachment") && jsonobject.has("msgref") && jsonobject.has("accountid")) {
                    String attch, msg, acc;
                    attch = jsonobject.getString("attachment");
                    msg = jsonobject.getString("msgref");
                    acc = jsonobject.getString("accountid");
                    if (attch != null && msg != null && acc != null) {
                        PendingTransfer.pendingAttachment = attch;
                        PendingTransfer.pendingMsgRef = msg;
                        PendingTransfer.pendingAccountId = acc;
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed, and the dialog check below still runs.
                e.printStackTrace();
            }
        } else
        {
            Log.d("branch", (new StringBuilder()).append("onInitFinished ").append(error.toString()).toString());
        }
        if (activity.onResumeCalled && activity.deepLinkPending) {
            String log = activity.onResumeCalled ? "mOnResumeCalled " : "";
            log += activity.deepLinkPending ? "mHandleDeepLink" : "";
            Log.d("branch", log);
            if (PendingTransfer.hasPending()) {
                PendingTransfer.isActive();
                Log.d("branch", "hasAttachment");
                MainActivity.clearDeepLinkPending(activity);
                AttachmentDialogListener attachmentdialoglistener = new AttachmentDialogListener(this);
                (new AlertDialog.Builder(activity)).setMessage(activity.getString(R.string.mail_attachment_upload)).setPositiveButton(activity.getString(R.string.mail_attachment_upload_ok), attachmentdialoglistener).show();
            }
        }
    }
}
