/*
 * Deletes, unshares or rejects one item in the background, configured from a context menu Bundle.
 * The constructor fixes the path, the display name and two flags. deleteItem then takes one of
 * three routes: rejectShare for an incoming share, deleteFile when the item is flagged as a file,
 * or a folder-tree fetch for anything else. The tree fetch ends in a single delete or a
 * partitioned mass delete of every element. showResult refreshes ProxyService and shows the
 * share-rejected message or a success or failure message. Codes F2, D2, D4, P1, S1 and S2 are
 * handled in onApiError, and collectDeleteInfos is shared with DeleteSelectionTask.
 */
package pl.privozo.dysk.android.main.download;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.data.common.DeleteDirInfo;
import pl.privozo.dysk.api.data.common.DeleteFileInfo;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.error.FailedDeleteOperation;
import pl.privozo.dysk.api.data.error.FailedMassDeleteDetails;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MassDeleteErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * Asynchronous task deleting a single item.
 */
public final class DeleteItemTask extends ProgressTask<Void, Void, Boolean>
{
    private final String path;
    private final String itemName;
    /**
     * Read from KEY_IS_IN_SHARE; when true the item is only rejected as a share, and the share
     * message is shown whatever the result.
     */
    private final boolean shareRejected;
    /**
     * Read from KEY_IS_FILE; when true the path is removed with one deleteFile call and its tree
     * is never fetched.
     */
    private final boolean deleteDirectly;

    @Override
    protected final void onSuccess(Boolean result)
    {
        showResult(result);
    }

    @Override
    protected final Boolean performRequest(Void... params) throws AuthorizationIOException, ApiErrorException, XmlSerializationException, RequestDataValidationException, ApiRequestException
    {
        return deleteItem();
    }

    private void showResult(Boolean result)
    {
        ProxyService.refresh();
        if (shareRejected)
            OnetDiscApplication.showMessage(R.string.inc_share_rejected, itemName);
        else
        {
            // The reference comparison works because an autoboxed true, as passed by
            // showResult(true), is the cached Boolean.TRUE instance.
            if (result == Boolean.TRUE)
                OnetDiscApplication.showMessage(R.string.delete_completed_succ);
            else
                OnetDiscApplication.showMessage(R.string.mass_delete_failed);
        }
    }

    public DeleteItemTask(FragmentManager fm, Bundle args)
    {
        super(fm);
        path = args.getString(ContextMenuDialog.KEY_PATH);
        itemName = args.getString(ContextMenuDialog.KEY_NAME);
        shareRejected = args.getBoolean(ContextMenuDialog.KEY_IS_IN_SHARE, false);
        deleteDirectly = args.getBoolean(ContextMenuDialog.KEY_IS_FILE, false);
    }

    @Override
    protected final String[] getIgnoredErrorCodes()
    {
        return new String[]{"F2", "D2", "D4", "P1", "S1", "S2"};
    }

    @Override
    protected final void onApiError(ApiErrorException e, String errorCode)
    {
        switch (errorCode)
        {
            // P1 and F2 are reported as a successful deletion; showResult also refreshes, so these
            // two codes refresh twice.
            case "P1":
            case "F2":
                showResult(true);
                break;
            case "D2":
                OnetDiscApplication.showMessages(R.string.delete_dir_prefix, R.string.delete_d2_suffix);
                break;
            case "D4":
                OnetDiscApplication.showMessages(R.string.delete_dir_prefix, R.string.delete_d4_suffix);
                break;
            case "S2":
                ErrorHandler.reportApiError(e, null);
                OnetDiscApplication.showMessages(R.string.delete_dir_prefix, R.string.delete_unshare_s2_generic_suff);
                break;
            case "S1":
                OnetDiscApplication.showMessage(R.string.write_s1);
        }
        // Runs after every code, including any that matches no case.
        ProxyService.refresh();
    }

    private Boolean deleteItem() throws AuthorizationIOException, ApiErrorException, XmlSerializationException, RequestDataValidationException, ApiRequestException
    {
        Boolean lret;
        if (shareRejected)
        {
            OnetDiscApplication.apiClient.rejectShare(path);
            lret = Boolean.TRUE;
        }
        else if (deleteDirectly)
        {
            OnetDiscApplication.apiClient.deleteFile(path);
            lret = Boolean.TRUE;
        }
        else
        {
            MngFileTreeStatus status;
            try
            {
                status = OnetDiscApplication.apiClient.getFolderTree(path);
            }
            catch (ApiErrorException e)
            {
                // On D5 the path is deleted as a single item with deleteFile; any other code is
                // rethrown to the task's error handling.
                if ("D5".equals(e.getErrorCode()))
                {
                    OnetDiscApplication.apiClient.deleteFile(path);
                    return Boolean.TRUE;
                }
                throw e;
            }

            // Delete only if the file/folder contains any elements
            if (status.getCount() == 0)
                lret =  Boolean.TRUE;
            else
            {
                MngMetaInfElemList root = status.getElemList();
                ArrayList<MngMetaInfElem> folders = root.getElements();
                // A nonzero count with an empty element list still deletes the path itself with
                // deleteFile.
                if (folders.isEmpty())
                {
                    OnetDiscApplication.apiClient.deleteFile(path);
                    lret = Boolean.TRUE;
                }
                else
                {
                    // Only the first element is checked for an outgoing share, and its name
                    // property decides whether it is top level in My Documents.
                    MngMetaInfElem elem = folders.get(0);
                    // if the directory is shared it should be unshared first
                    if (elem.isOutgoingShare() && AppUtils.isTopLevelInMyDocs(elem.getStringProperty("name")))
                    {
                        OnetDiscApplication.apiClient.unshareFolder(path, null);
                    }
                    LinkedList<DeleteInfo> del_list = new LinkedList<DeleteInfo>();
                    // Entries are collected depth-first, with children placed before their parent.
                    collectDeleteInfos(root, del_list);
                    // One deleteFiles request is sent per partition, and a failed partition does
                    // not stop the later ones.
                    List<List<DeleteInfo>> partitioned = AppUtils.partitionList(del_list);
                    lret = Boolean.TRUE;
                    for (List<DeleteInfo> del : partitioned)
                    {
                        try
                        {
                            OnetDiscApplication.apiClient.deleteFiles(del);
                        }
                        catch (MassDeleteErrorException e)
                        {
                            // Once a failure has set FALSE, the details of later failures are no
                            // longer examined.
                            if (lret == Boolean.TRUE)
                            {
                                // Null details leave lret TRUE; only an entry with a code other
                                // than F2 or P1 sets FALSE. Example: failures [F2, P1] keep TRUE,
                                // while [F2, D2] give FALSE.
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
                    }
                }
            }
        }
        return lret;
    }

    /**
     * Appends one entry for each element of the tree, recursing into the child list before adding
     * the element itself, so contents precede their directory. Example: folder A holding file b
     * yields [DeleteFileInfo b, DeleteDirInfo A]. Each entry uses the element's name property, and
     * the method only appends to the given list.
     */
    static void collectDeleteInfos(MngMetaInfElemList root, List<DeleteInfo> del_list)
    {
        for (MngMetaInfElem elem : root.getElements())
        {
            MngMetaInfElemList children = elem.getChildElementList();
            if (children != null)
            {
                collectDeleteInfos(children, del_list);
            }
            String name = elem.getStringProperty("name");
            // Any element whose isFile is false is added as a directory.
            if (elem.isFile())
            {
                del_list.add(new DeleteFileInfo(name));
            }
            else
            {
                del_list.add(new DeleteDirInfo(name));
            }
        }
    }
}
