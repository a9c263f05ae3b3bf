/*
 * Deletes a mixed selection of list items in one background run and reports a single success flag.
 * deleteSelected puts each selected FileItemState into one bucket: changed path, local file,
 * incoming share, outgoing share, directory or plain file. It then cancels queued uploads for
 * local files, drops changed paths from ProxyService and collects directory contents from the
 * parent's folder tree. Next it rejects incoming shares, unshares outgoing ones and mass-deletes
 * the collected entries in partitions. Errors fold into the Boolean result without stopping later
 * steps, except that a failed tree fetch ends the run early.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.FileItemState;
import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.DyskApiClient;
import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.data.common.DeleteDirInfo;
import pl.privozo.dysk.api.data.common.DeleteFileInfo;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.error.FailedDeleteOperation;
import pl.privozo.dysk.api.data.error.FailedMassDeleteDetails;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.exception.ApiException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MassDeleteErrorException;

/**
 * Asynchronous task deleting files selected in file list.
 */
public final class DeleteSelectionTask extends ProgressTask<Serializable, Void, Boolean>
{
    @Override
    protected final void onSuccess(Boolean result)
    {
        ProxyService.refresh();
        // Any error along the way leaves FALSE, which is shown as the mass-delete failure message
        // after the refresh.
        if (result == Boolean.TRUE)
            OnetDiscApplication.showMessage(R.string.delete_completed_succ);
        else
            OnetDiscApplication.showMessage(R.string.mass_delete_failed);
    }

    @Override
    protected final Boolean performRequest(Serializable... params) throws AuthorizationIOException, ApiRequestException
    {
        return deleteSelected(params);
    }

    public DeleteSelectionTask(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * Deletes all the selected files.
     */
    private static Boolean deleteSelected(Serializable... params) throws AuthorizationIOException, ApiRequestException
    {
        // Sort the selection by item kind
        List<FileItemState> selection = (List<FileItemState>) params[0];
        // The first parameter must be a List of FileItemState; the cast is unchecked, so elements
        // of another type fail only when the loop reads them.
        LinkedList<String> filesChanged = new LinkedList<String>();
        List<String> sharesRejected = new LinkedList<String>();
        List<String> sharesCancelled = new LinkedList<String>();
        List<String> localFiles = new LinkedList<String>();
        LinkedList<DeleteInfo> deleteList = new LinkedList<DeleteInfo>();
        List<String> dirList = new LinkedList<String>();

        for (FileItemState state : selection)
        {
            // The checks run in this order, so each item lands in one bucket; a changed directory,
            // for example, only has its path removed from ProxyService and is not deleted.
            if (state.isChanged)
            {
                filesChanged.add(state.name);
            }
            else if (state.local)
            {
                localFiles.add(state.name);
            }
            else if (state.topLevelIncomingShare)
            {
                sharesRejected.add(state.name);
            }
            else if (state.topLevelOutgoingShare)
            {
                // A top-level outgoing share is both unshared and deleted, and its contents are
                // collected like those of any directory.
                sharesCancelled.add(state.name);
                deleteList.add(new DeleteDirInfo(state.name));
                dirList.add(state.name);
            }
            else if (state.directory)
            {
                deleteList.add(new DeleteDirInfo(state.name));
                dirList.add(state.name);
            }
            else
            {
                deleteList.add(new DeleteFileInfo(state.name));
            }
        }

        // Selected local files that have a task in the upload queue
        for (String file : localFiles)
        {
            // Local items are never deleted on the server; only a matching queued upload is
            // cancelled and dropped from the queue.
            FileUploadTask uploadTask = UploadQueue.findByFile(new File(file));
            // A local file with no queued upload is skipped without error.
            if (uploadTask != null)
                uploadTask.cancelUpload();
        }

        if (!filesChanged.isEmpty())
            ProxyService.removeChangedPaths(filesChanged);

        // Add the contents of the selected directories, read from the parent's folder tree,
        // to the list of deleted elements.
        if (!dirList.isEmpty())
        {
            // The parent comes from the first selected item, so contents are found only for
            // directories that appear in that one parent's tree.
            File parent = new File(selection.get(0).name).getParentFile();
            // The parent's full path is asked for; for "/Sky Moje Dokumenty" the server lists the
            // root's children.
            String parentPath = parent.getPath();
            MngFileTreeStatus status;
            try
            {
                status = OnetDiscApplication.apiClient.getFolderTree(parentPath);
            }
            catch (ApiErrorException e)
            {
                // D5 or P1 ends the run with FALSE and reports nothing. By then queued uploads are
                // cancelled and changed paths removed, but no share or delete request has been
                // sent.
                if ("D5".equals(e.getErrorCode()) | "P1".equals(e.getErrorCode()))
                    return Boolean.FALSE;
                else
                    return reportDeleteError(e);
            }
            catch (ApiException e)
            {
                ErrorHandler.reportException(e);
                return Boolean.FALSE;
            }
            // An empty tree adds no contents; the share loops and the delete requests below still
            // run.
            if (status.getCount() != 0)
            {
                MngMetaInfElemList root = status.getElemList();
                ArrayList<MngMetaInfElem> folders = root.getElements();
                for (MngMetaInfElem folder : folders)
                {
                    // Only tree folders whose name property matches a selected directory
                    // contribute, and their contents are appended after the entries already queued
                    // for the selection.
                    if (dirList.contains(folder.getProperty("name", String.class)))
                    {
                        root = folder.getChildElementList();
                        if (root != null)
                            DeleteItemTask.collectDeleteInfos(root, deleteList);
                    }
                }
            }
        }
        // Starts as TRUE; each later step can only lower it to FALSE.
        Boolean lret = Boolean.TRUE;

        for (String share : sharesRejected)
        {
            try
            {
                // An incoming share is rejected through rejectShare; P1 is ignored.
                OnetDiscApplication.apiClient.rejectShare(share);
            }
            catch (ApiErrorException e)
            {
                if (!"P1".equals(e.getErrorCode()))
                {
                    // reportDeleteError returns FALSE, so TRUE &= FALSE leaves lret FALSE while
                    // the remaining shares are still processed.
                    lret &= reportDeleteError(e);
                }
            }
            catch (ApiException e)
            {
                ErrorHandler.reportException(e);
                lret = Boolean.FALSE;
            }
        }
        for (String share : sharesCancelled)
        {
            try
            {
                // The unshare request is built from the client's service and session, and the
                // token and name are validated first when validation is enabled.
                DiskApiClient client = OnetDiscApplication.apiClient;
                try
                {
                    DyskApiClient service = client.api;
                    AuthToken token = client.getSession();
                    // Validate the request first when validation is enabled
                    if (service.validationEnabled)
                    {
                        service.authProvider.validate(token);
                        RequestValidator.validateFilename(share);
                    }
                    service.unshareFolder(token, share, null);
                }
                catch (AuthorizationErrorException e)
                {
                    // An authorization error is caught here before the outer handlers, passed to
                    // handleAuthError and rethrown as ApiRequestException.
                    client.handleAuthError(e);
                    throw new ApiRequestException();
                }
            }
            catch (ApiErrorException e)
            {
                switch (e.getErrorCode())
                {
                    // S2 is reported directly instead of through reportDeleteError; P1 is ignored
                    // and leaves lret unchanged.
                    case "S2":
                        ErrorHandler.reportApiError(e, null);
                        lret = Boolean.FALSE;
                        break;
                    case "P1":
                        break;
                    default:
                        lret &= reportDeleteError(e);
                }
            }
            catch (ApiException e)
            {
                ErrorHandler.reportException(e);
                lret = Boolean.FALSE;
            }
        }

        // Delete the collected elements in partitions
        for (List<DeleteInfo> part : AppUtils.partitionList(deleteList))
        {
            try
            {
                // Each partition is sent separately, so a failure in one does not skip the rest.
                OnetDiscApplication.apiClient.deleteFiles(part);
            }
            catch (MassDeleteErrorException e)
            {
                // As in DeleteItemTask, only F2 and P1 entries are tolerated, and once lret is
                // FALSE the details are not examined.
                if (lret == Boolean.TRUE)
                {
                    FailedMassDeleteDetails failMass = e.getDetails();
                    if (failMass != null)
                    {
                        for (FailedDeleteOperation errorInfo : failMass.getFailedList())
                        {
                            String errorCode = errorInfo.getErrorCode();
                            // if the request was not successful for one of the elements:
                            if (!"F2".equals(errorCode) && !"P1".equals(errorCode))
                            {
                                // any other error code marks the whole operation as failed
                                lret = Boolean.FALSE;
                                break;
                            }
                        }
                    }
                }
            }
            catch (ApiErrorException e)
            {
                // Any other API error sets FALSE through reportDeleteError.
                lret = reportDeleteError(e);
            }
            catch (ApiException e)
            {
                ErrorHandler.reportException(e);
                lret = Boolean.FALSE;
            }
        }

        return lret;
    }

    /**
     * Reports an API error and returns FALSE.
     */
    private static Boolean reportDeleteError(ApiErrorException exception)
    {
        // Every caller returns this FALSE or stores it into lret, directly or with &=, so a
        // reported error always makes the task result FALSE.
        ErrorHandler.reportApiError(exception, null);
        return Boolean.FALSE;
    }
}
