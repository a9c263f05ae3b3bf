/*
 * Loads the stored message of a pending share in the background and writes it into the dialog's
 * views. performRequest reads the share's full path from the dialog's arguments and asks the API
 * client for the text. onPostExecute hides the loader and shows the message view, then the
 * superclass routes the result on to onSuccess or to one of the error handlers. A P1 API error
 * does not show text in the dialog; instead it posts a missing-folder message, closes the dialog
 * and refreshes the proxy service.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

import static pl.privozo.dysk.android.main.dialogs.PendingShareDialog.KEY_SHARE_FULLNAME;
import static pl.privozo.dysk.android.main.dialogs.PendingShareDialog.KEY_SHARE_NAME;

/**
 * Fills the pending-share dialog's message area with the text stored for the share. It holds the
 * dialog and its views, so the text-writing handlers check isAdded first.
 */
final class LoadShareMessageTask extends ApiAsyncTask {

    final PendingShareDialog dialog;
    final ImageView loader;
    final TextView messageView;
    final TextView headerView;

    LoadShareMessageTask(PendingShareDialog dialog, ImageView loader, TextView messageView, TextView headerView) {
        this.dialog = dialog;
        this.loader = loader;
        this.messageView = messageView;
        this.headerView = headerView;
    }

    @Override
    protected final void onSuccess(Object result) {
        // The cast always holds, because performRequest returns a String and never null.
        final String message = (String) result;
        if (dialog.isAdded()) {
            // An empty message hides the message area. A non-empty one becomes scrollable and
            // shows its header.
            if (message.length() > 0) {
                messageView.setText(message);
                messageView.setMovementMethod(new ScrollingMovementMethod());
                headerView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final Object performRequest(Object[] params) throws AuthorizationIOException, FilenameValidationException, PathLengthValidationException, ApiRequestException {
        final String message = OnetDiscApplication.apiClient.getShareMessage(dialog.getArguments().getString(KEY_SHARE_FULLNAME));

        // Null becomes an empty string, so onSuccess can test length without a null check.
        return message == null ? "" : message;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Swaps the loader for the message view before the superclass handles the result.
        loader.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);

        // Runs after the view swap, so whatever the superclass does with the result finds the
        // loader already hidden.
        super.onPostExecute(result);
    }

    @Override
    protected final String[] getIgnoredErrorCodes() {
        // P1 is the only code listed, and onApiError below handles it by treating the shared
        // folder as gone.
        return new String[]{"P1"};
    }

    @Override
    protected final void onApiError(ApiErrorException apiError, String errorDetails) {
        // The message and the refresh happen even if the dialog is already gone. Only the
        // dismissal needs it attached.
        OnetDiscApplication.showMessage(R.string.p1_nx_folder, dialog.getArguments().getString(KEY_SHARE_NAME));

        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }

        ProxyService.refresh();
    }

    @Override
    protected final void onError(Throwable e) {
        // The superclass handling runs first. The dialog text is replaced only while the dialog is
        // still attached.
        super.onError(e);

        if (dialog.isAdded()) {
            // The error text is inserted into the unknown-message template.
            messageView.setText(dialog.getString(R.string.pending_share_unknown_message, dialog.getString(R.string.general_ex_txt)));
        }
    }

    @Override
    protected final void onErrorWithMessage(Throwable e, int messageResId) {
        super.onErrorWithMessage(e, messageResId);

        if (dialog.isAdded()) {
            // messageResId is the text chosen for this error, and it fills the same template that
            // onError uses.
            messageView.setText(dialog.getString(R.string.pending_share_unknown_message, dialog.getString(messageResId)));
        }
    }
}
