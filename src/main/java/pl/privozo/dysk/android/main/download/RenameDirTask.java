/*
 * Renames a remote directory by recreating its whole subtree under the new name. renameDir reads
 * the server listing and refuses with DIR_EXISTS or FILE_EXISTS when the new path is already
 * taken. Otherwise it creates the renamed directories, moves every file beneath the old path and
 * then deletes the old directories, in groups and in that order. onSuccess turns the RenameResult
 * into a message. onApiError builds a prefix message and an optional suffix from the server's
 * error code.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.data.common.DeleteDirInfo;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.common.FileMetaInfo;
import pl.privozo.dysk.api.data.common.MetaInfoList;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.error.CreateDirFailInfo;
import pl.privozo.dysk.api.data.error.FailedDeleteOperation;
import pl.privozo.dysk.api.data.error.FailedDirsDetails;
import pl.privozo.dysk.api.data.error.FailedFilesDetails;
import pl.privozo.dysk.api.data.error.FailedMassDeleteDetails;
import pl.privozo.dysk.api.data.error.MoveCopyFailInfo;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.CreateDirsErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MassDeleteErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MoveCopyFileErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

public final class RenameDirTask extends
		ProgressTask<String, Void, RenameResult> {

	@Override
	protected final void onSuccess(final RenameResult result) {
		if (result == RenameResult.OK) {
			OnetDiscApplication.showMessage(R.string.rename_succ);
			ProxyService.refresh();
		} else if (result == RenameResult.DIR_EXISTS) {
			OnetDiscApplication.showMessage(R.string.rename_dir_name_taken_dir);
		} else {
			// Reached for FILE_EXISTS, the one value not tested above.
			OnetDiscApplication
					.showMessage(R.string.rename_dir_name_taken_file);
		}
	}

	@Override
	protected final RenameResult performRequest(String... params)
			throws AuthorizationIOException, CreateDirsErrorException,
			MassDeleteErrorException, MoveCopyFileErrorException,
			XmlSerializationException, RequestDataValidationException,
			ApiRequestException {
		return renameDir(params);
	}

	public RenameDirTask(final FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/**
	 * Lists the same seven codes that onApiError handles by name.
	 */
	@Override
	protected final String[] getIgnoredErrorCodes() {
		return new String[] { "R3", "M1", "P2", "D1", "D2", "D4", "Y1" };
	}

	@Override
	protected final void onApiError(ApiErrorException exception,
			String errorCode) {
		// Unless a branch changes them, the message is the generic prefix plus the inconsistency
		// suffix, which D2, Y1 and any unlisted code keep. A suffix of 0, which no Android
		// resource id takes, means the prefix is shown alone.
		int messageId = R.string.ren_m1_generic_pref;
		int messageSuffix = R.string.ren_dir_inconsistent_suffix;
		switch (errorCode) {
		case "M1":
			ProxyService.refresh();
			final FailedFilesDetails details = ((MoveCopyFileErrorException) exception)
					.getDetails();
			// Without details, the generic prefix is shown alone.
			if (details == null)
				messageSuffix = 0;
			else {
				// Only the first failed entry's status code is read; -2 keeps the generic prefix
				// with its own suffix.
				MoveCopyFailInfo failInfo = details.getFailedList().get(0);
				switch (failInfo.getStatusCode()) {
				case -1:
				case -4:
					// Keep the generic message with the inconsistency suffix
					break;
				case -5:
					messageId = R.string.write_s1;
					messageSuffix = 0;
					break;
				case -2:
					messageSuffix = R.string.ren_m1_2_suffix;
					break;
				default:
					messageSuffix = 0;
				}
			}
			break;
		case "D1":
			ProxyService.refresh();
			final FailedDirsDetails failedDirDetails = ((CreateDirsErrorException) exception)
					.getDetails();
			// D1 without details, or with a status other than -5 or -2, keeps the default pair; -5
			// and -2 each show a single message.
			if (failedDirDetails == null) {
				messageSuffix = R.string.ren_dir_inconsistent_suffix;
				messageId = R.string.ren_m1_generic_pref;
			} else {
				CreateDirFailInfo createDirFailInfo = failedDirDetails
						.getFailedList().get(0);
				switch (createDirFailInfo.getStatusCode()) {
				case -5:
					messageId = R.string.d1_5;
					messageSuffix = 0;
					break;
				case -2:
					messageSuffix = 0;
					messageId = R.string.write_s1;
					break;
				default:
					messageSuffix = R.string.ren_dir_inconsistent_suffix;
					messageId = R.string.ren_m1_generic_pref;
				}
			}
			ProxyService.refresh();
			break;
		case "D4":
			ProxyService.refresh();
			// D4 puts its own suffix behind the generic prefix.
			messageSuffix = R.string.ren_dir_d4_suffix;
			break;
		case "D2":
		case "Y1":
			ProxyService.refresh();
			break;
		// P2 and R3 replace the message outright and skip the refresh.
		case "P2":
			messageSuffix = 0;
			messageId = R.string.mv_ren_file_dir_path_too_long;
			break;
		case "R3":
			messageSuffix = 0;
			messageId = R.string.file_dir_r3;
			break;
		default:
		}
		if (messageSuffix == 0)
			OnetDiscApplication.showMessage(messageId);
		else
			OnetDiscApplication.showMessages(messageId, messageSuffix);
	}

	private static RenameResult renameDir(final String... params)
			throws AuthorizationIOException, CreateDirsErrorException,
			MassDeleteErrorException, MoveCopyFileErrorException,
			XmlSerializationException, RequestDataValidationException,
			ApiRequestException {
		// params[0] is the full path of the directory and params[1] its new bare name.
		final MetaInfoList discFileSystem = OnetDiscApplication.apiClient
				.getFileList();
		final File oldPath = new File(params[0]);
		final String oldAbsolutePath = oldPath.getParent();
		// Example: "/a/old" renamed to "new" gives "/a/new", and "/old" gives "/new".
		final String newPath = new File(oldAbsolutePath, params[1]).getPath();
		final ArrayList<DirMetaInfo> dirList = discFileSystem.getDirs();
		final List<DirMetaInfo> dirsToRename = new ArrayList<DirMetaInfo>(1);
		// Find all subdirectories to for rename.
		for (DirMetaInfo dirMetaInfo : dirList) {
			String currentDir = dirMetaInfo.getName();
			// A taken name stops the rename before any request is sent, even if some directories
			// were already collected.
			if (currentDir.equals(newPath)) {
				return RenameResult.DIR_EXISTS;
			}
			// Each directory matched under the old path is later recreated under newPath and then
			// deleted.
			if (AppUtils.isPathPrefix(params[0], currentDir)) {
				dirsToRename.add(dirMetaInfo);
			}
		}
		// Create new directories and delete old ones;
		final List<DirMetaInfo> renamedDirs = new ArrayList<DirMetaInfo>(
				dirsToRename.size() + 1);
		for (DirMetaInfo dir : dirsToRename) {
			// Example: "/a/old/x" becomes "/a/new/x"; only the leading old path is replaced.
			String destDir = newPath
					+ dir.getName().substring(params[0].length());
			renamedDirs.add(new DirMetaInfo(destDir));
		}
		final ArrayList<FileMetaInfo> fileList = discFileSystem.getFiles();
		final List<MoveCopyInfo> filesToMove = new ArrayList<MoveCopyInfo>(
				fileList.size());
		for (final FileMetaInfo f : fileList) {
			String oldName = f.getName();
			// A file already at newPath blocks the rename with FILE_EXISTS.
			if (newPath.equals(oldName)) {
				return RenameResult.FILE_EXISTS;
			}
			// Files under the old path get the same prefix rewrite as the directories.
			if (AppUtils.isPathPrefix(params[0], oldName)) {
				String newName = newPath
						+ oldName.substring(params[0].length());
				filesToMove.add(new MoveCopyInfo(oldName, newName));
			}
		}
		// Partition the collection into groups...
		List<List<DirMetaInfo>> newDirsPartition = AppUtils
				.partitionList(renamedDirs);
		// New directories are created before files move into them, and old ones are deleted last.
		// An exception from createDirs or moveFiles ends the task with the later steps unsent,
		// which is why onApiError refreshes the listing.
		for (List<DirMetaInfo> partDirsList : newDirsPartition) {
			// ...and make api calls.
			OnetDiscApplication.apiClient.createDirs(partDirsList);
		}
		// The same goes with files.
		List<List<MoveCopyInfo>> filesToMovePart = AppUtils
				.partitionList(filesToMove);
		for (List<MoveCopyInfo> partFilesList : filesToMovePart) {
			OnetDiscApplication.apiClient.moveFiles(partFilesList);
		}
		final List<DeleteDirInfo> deletedIfos = new ArrayList<DeleteDirInfo>(
				dirsToRename.size());
		for (DirMetaInfo copiedDir : dirsToRename) {
			deletedIfos.add(new DeleteDirInfo(copiedDir.getName()));
		}
		// The same goes with directories.
		List<List<DeleteDirInfo>> dirToDeletePart = AppUtils
				.partitionList(deletedIfos);
		for (List<DeleteDirInfo> partDirsList : dirToDeletePart) {
			try {
				OnetDiscApplication.apiClient.deleteFiles(new ArrayList<DeleteInfo>(partDirsList));
			} catch (MassDeleteErrorException e) {
				// A group failing only with F2 or P1 is passed over, and the next group is still
				// sent; missing details are rethrown.
				FailedMassDeleteDetails details = e.getDetails();
				if (details != null && details.getFailedList() != null) {
					// Rethrown at the first failure other than F2 or P1: those alone count as done
					for (FailedDeleteOperation info : details.getFailedList()) {
						String errorCode = info.getErrorCode();
						if (!"F2".equals(errorCode) && !"P1".equals(errorCode)) {
							throw e;
						}
					}
				} else {
					throw e;
				}
			}
		}
		return RenameResult.OK;
	}
}
