/*
 * Deletes one public link in the background and reports it to the user. performRequest passes the
 * first parameter as the link id to the low-level API, together with the current session. On
 * success, or when the server answers L3, notifyLinkDeleted shows the link-deleted message and
 * refreshes ProxyService.
 */
package pl.privozo.dysk.android.main.download;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;

public final class DeletePublicLinkTask extends ApiAsyncTask<String, Void, Boolean>
{
    @Override
    protected final void onSuccess(Boolean result)
    {
        notifyLinkDeleted();
    }

    @Override
    protected final Boolean performRequest(String... params) throws AuthorizationIOException, AuthTokenValidationException, IllegalLinkIdValidationException, ApiRequestException
    {
        return deletePublicLink(params);
    }

    private static void notifyLinkDeleted()
    {
        OnetDiscApplication.showMessage(R.string.public_link_deleted);
        ProxyService.refresh();
    }

    @Override
    protected final String[] getIgnoredErrorCodes()
    {
        return new String[]{"L3", "L5"};
    }

    @Override
    protected final void onApiError(ApiErrorException e, String errorCode)
    {
        if ("L3".equals(errorCode))
        {
            // L3 is handled exactly like a successful deletion; onSuccess ignores the Boolean
            // passed in.
            onSuccess(true);
        }
        else
        {
            // Reached for L5, the other code in getIgnoredErrorCodes, and is not followed by a
            // refresh.
            OnetDiscApplication.showMessage(R.string.l5);
        }
    }

    private static Boolean deletePublicLink(String... fileName) throws AuthorizationIOException, AuthTokenValidationException, IllegalLinkIdValidationException, ApiRequestException
    {
        DiskApiClient client = OnetDiscApplication.apiClient;
        String linkId = fileName[0];
        try
        {
            client.api.deletePublicLink(client.getSession(), linkId);
        }
        catch (AuthorizationErrorException e)
        {
            // Authorization failures go to the client's handler first and then leave as a new
            // ApiRequestException that carries no cause.
            client.handleAuthError(e);
            throw new ApiRequestException();
        }
        return true;
    }
}
