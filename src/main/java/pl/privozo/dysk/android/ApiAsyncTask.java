/*
 * Turns any failure of performRequest into a stored Throwable, and then on the UI thread picks one
 * callback according to its type. Subclasses override only the hooks they need. The default error
 * hooks show a toast through OnetDiscApplication.showMessage. doInBackground is final, so every
 * subclass goes through this catch.
 */
package pl.privozo.dysk.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Arrays;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * Base of the tasks that call the disk API. performRequest runs on a worker thread; its result or
 * the exception it threw is handed to the UI thread: onSuccess, onApiError for the error codes of
 * getIgnoredErrorCodes, onErrorWithMessage for IO errors, onError for the rest. An
 * ApiRequestException is silent, because DiskApiClient.handleAuthError has already acted on it.
 */
public abstract class ApiAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Set only by doInBackground; null means performRequest returned normally.
     */
    private Throwable error;

    protected abstract Result performRequest(Params... params) throws Exception;

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return performRequest(params);
        } catch (Throwable t) {
            // Catching Throwable covers Errors too. The null result is what onPostExecute
            // receives, and onSuccess is skipped because error is set.
            error = t;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        Throwable t = error;
        if (t == null) {
            onSuccess(result);
        } else if (t instanceof ApiErrorException) {
            ApiErrorException e = (ApiErrorException) t;
            String code = e.getErrorCode();
            // With the default empty array, every ApiErrorException is reported to ErrorHandler
            // and goes to onError.
            if (Arrays.asList(getIgnoredErrorCodes()).contains(code)) {
                onApiError(e, code);
            } else {
                ErrorHandler.reportApiError(e, null);
                onError(e);
            }
        } else if (t instanceof IOException) {
            onErrorWithMessage(t, AppUtils.getErrorMessageRes(t));
        } else if (!(t instanceof ApiRequestException)) {
            onError(t);
        }
    }

    public final void start(Params... params) {
        // An AsyncTask instance runs only once; calling start a second time throws
        // IllegalStateException.
        execute(params);
    }

    protected void onSuccess(Result result) {
    }

    /**
     * Error codes handed to onApiError; any other code goes to onError.
     */
    protected String[] getIgnoredErrorCodes() {
        return new String[0];
    }

    protected void onApiError(ApiErrorException e, String errorCode) {
    }

    protected void onError(Throwable t) {
        OnetDiscApplication.showMessage(R.string.general_ex_txt);
    }

    protected void onErrorWithMessage(Throwable t, int messageResId) {
        OnetDiscApplication.showMessage(messageResId);
    }
}
