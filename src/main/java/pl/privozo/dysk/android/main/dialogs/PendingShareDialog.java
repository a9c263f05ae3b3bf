/*
 * Shows an incoming share with its owner and name, and lets the user accept or reject it. The
 * dialog builds an HTML header, hands the two buttons to AcceptClickListener and
 * RejectClickListener, and starts LoadShareMessageTask with the loader and message views. Each
 * listener closes the dialog and starts ShareResponseTask, which calls the API, then shows a
 * result message and refreshes ProxyService.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

public class PendingShareDialog extends SafeDialogFragment {

    private static final String KEY_PREFIX = PendingShareDialog.class.getName() + ".";

    /**
     * Argument keys: the name appears in the header and in messages, the owner in the header, and
     * the full name is what the API calls receive.
     */
    public static final String KEY_SHARE_NAME = KEY_PREFIX + "share_name";
    public static final String KEY_SHARE_OWNER = KEY_PREFIX + "share_owner";
    public static final String KEY_SHARE_FULLNAME = KEY_PREFIX + "share_fullname";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        final Dialog dialog = new BaseDialog(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.pending_share_dialog,
                (ViewGroup) dialog.getWindow().getDecorView(), false);

        final TextView messageFieldView = (TextView) view.findViewById(R.id.msg_tv);
        final TextView messageHeaderView = (TextView) view.findViewById(R.id.message_header);
        // Name and owner are HTML-encoded before entering the markup passed to Html.fromHtml, so
        // markup characters in them appear as text; only the name is wrapped in bold.
        final String shareName = TextUtils.htmlEncode(args.getString(KEY_SHARE_NAME));
        final String shareOwner = args.getString(KEY_SHARE_OWNER);

        ((TextView) view.findViewById(R.id.headerText)).setText(
                Html.fromHtml(getString(R.string.pending_share_title_prefix,
                        shareOwner == null ? null : TextUtils.htmlEncode(shareOwner)) + " <b>"
                        + shareName + "</b>" + getString(R.string.pending_share_title_suffix)));

        // The view was inflated against the decor view only for layout parameters and not
        // attached, so it is set as the content here.
        dialog.setContentView(view);

        final Button yesBtn = (Button) view.findViewById(R.id.yes_btn);
        final Button noBtn = (Button) view.findViewById(R.id.no_btn);

        yesBtn.setText(R.string.accept);
        yesBtn.setOnClickListener(new AcceptClickListener(this));

        noBtn.setText(R.string.reject);
        noBtn.setOnClickListener(new RejectClickListener(this));

        final ImageView loader = (ImageView) view.findViewById(R.id.loader);

        new LoadShareMessageTask(this, loader, messageFieldView, messageHeaderView).start(new Void[0]);

        return dialog;
    }

    /**
     * Carries the user's choice and the share name; the full name arrives as the single start
     * parameter.
     */
    final static class ShareResponseTask extends ApiAsyncTask {

        private final boolean accept;

        private String shareName;

        ShareResponseTask(boolean accept, String shareName) {
            this.accept = accept;
            this.shareName = shareName;
        }

        @Override
        protected final Object performRequest(Object[] params) throws AuthorizationIOException, AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, ApiRequestException {
            return respondToShare((String[]) params);
        }

        private Boolean respondToShare(String... shareFullName) throws AuthorizationIOException, AuthTokenValidationException, FilenameValidationException, PathLengthValidationException, ApiRequestException {
            // Accept calls the API with the current session and the first parameter; an
            // authorization error is passed to handleAuthError and the method still returns true.
            // Reject goes through rejectShare.
            if (accept) {
                final DiskApiClient client = OnetDiscApplication.apiClient;
                final String fullName = shareFullName[0];
                try {
                    client.api.acceptShare(client.getSession(), fullName);
                } catch (AuthorizationErrorException e) {
                    client.handleAuthError(e);
                }
            }
            else {
                OnetDiscApplication.apiClient.rejectShare(shareFullName[0]);
            }

            // Always true, so the message in showResult depends only on accept.
            return true;
        }

        @Override
        protected final void onSuccess(Object result) {
            showResult((Boolean) result);
        }

        @Override
        protected final String[] getIgnoredErrorCodes() {
            return new String[]{"P1"};
        }

        @Override
        protected final void onApiError(ApiErrorException apiError, String errorDetails) {
            // A rejection that ends in an API error is still shown as rejected; an acceptance
            // error instead shows a message with the share name and refreshes.
            if (!accept) {
                showResult(true);
            } else {
                OnetDiscApplication.showMessage(R.string.p1_nx_folder, shareName);
                ProxyService.refresh();
            }
        }

        /**
         * Example: accept true with result true gives the accepted text; accept false with result
         * true gives the rejected text.
         */
        private void showResult(Boolean result) {
            OnetDiscApplication.showMessage(accept == result ?
                    R.string.pending_share_accepted : R.string.pending_share_rejected);
            ProxyService.refresh();
        }
    }
}
