/*
 * Creates one remote directory in the background and turns the outcome into a message for the
 * user. performRequest passes the first parameter to createDirectory. createDirectory returns
 * false for a path longer than 255 characters without contacting the server; otherwise it sends a
 * one-element createDirs request and returns true. onSuccess maps true to a success message plus a
 * ProxyService refresh, and false to the path-too-long message. Server codes P2, D1 and R3 go to
 * onApiError instead; for D1 the message also depends on the status of the first failed directory.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.PathTooLongException;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.error.CreateDirFailInfo;
import pl.privozo.dysk.api.data.error.FailedDirsDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.CreateDirsErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;

public final class CreateDirectoryTask extends ProgressTask<String, Void, Boolean>
{

    @Override
    protected final void onSuccess(Boolean result)
    {
        // Only the local length check produces false, so false and the server's P2 code end in the
        // same message.
        if (result)
        {
            OnetDiscApplication.showMessage(R.string.cr_dir_success);
            ProxyService.refresh();
        }
        else
        {
            OnetDiscApplication.showMessage(R.string.cr_dir_path_too_long);
        }
    }

    @Override
    protected final Boolean performRequest(String... params) throws AuthorizationIOException, CreateDirsErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, ApiRequestException
    {
        return createDirectory(params);
    }

    public CreateDirectoryTask(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    protected final String[] getIgnoredErrorCodes()
    {
        // These three codes are exactly the cases handled by the switch in onApiError.
        return new String[]{"P2", "D1", "R3"};
    }

    @Override
    protected final void onApiError(ApiErrorException e, String errorCode)
    {
        switch (errorCode)
        {
            case "P2":
                OnetDiscApplication.showMessage(R.string.cr_dir_path_too_long);
                break;

            case "R3":
                ErrorHandler.reportException(e);
                OnetDiscApplication.showMessage(R.string.cr_dir_r3);
                break;

            case "D1":
                // A zero suffix means a single message is shown; the generic prefix stays when the
                // details are null or the status matches no case.
                int suffixId = 0;
                int prefixId = R.string.cr_dir_d1_generic_pref;
                // The cast relies on D1 arriving as the CreateDirsErrorException that
                // performRequest declares.
                FailedDirsDetails errorInfo = ((CreateDirsErrorException) e).getDetails();
                if (errorInfo != null)
                {
                    // Only the first failed entry is read; each request carries a single
                    // directory.
                    int statusCode = ((CreateDirFailInfo) errorInfo.getFailedList().get(0)).getStatusCode();
                    switch (statusCode)
                    {
                        case -5:
                            suffixId = R.string.cr_dir_d1_5_suff;
                            break;
                        case -4:
                            suffixId = R.string.cr_dir_d1_4_suff;
                            break;
                        case -3:
                        case -1:
                            suffixId = R.string.cr_dir_d1_1_3_suff;
                            break;
                        // Status -2 replaces the prefix with the write_s1 message and shows it
                        // alone; status -4, for example, instead shows the generic prefix followed
                        // by the d1_4 suffix.
                        case -2:
                            suffixId = 0;
                            prefixId = R.string.write_s1;
                    }
                }
                if (suffixId == 0)
                {
                    OnetDiscApplication.showMessage(prefixId);
                }
                else
                {
                    OnetDiscApplication.showMessages(prefixId, suffixId);
                }
                // The refresh runs for every D1 outcome, whatever message was shown; P2 and R3 do
                // not refresh.
                ProxyService.refresh();
        }


    }

    private static Boolean createDirectory(String... path) throws AuthorizationIOException, CreateDirsErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, ApiRequestException
    {
        DiskApiClient client = OnetDiscApplication.apiClient;
        try
        {
            String lpath = path[0];
            // Example: a 256-character path throws here and the method returns false with no
            // server call; a path of exactly 255 characters is still sent.
            if(lpath.length() > 255)
                throw new PathTooLongException("Directory path is not allowed by server: " + lpath);

            ArrayList<DirMetaInfo> paths = new ArrayList<>(1);
            paths.add(new DirMetaInfo(lpath));
            client.createDirs(paths);
        }
        catch (PathTooLongException e)
        {
            // The exception is thrown and caught inside this method, so it never reaches the
            // task's error handling; only the false result signals it.
            return false;
        }
        return true;
    }
}
