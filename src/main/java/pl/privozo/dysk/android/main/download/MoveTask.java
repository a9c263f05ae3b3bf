/*
 * Moves a selection of remote files and directories into a target directory by rewriting their
 * paths against a freshly fetched server listing. moveItems reads the selected FileItemState list
 * from the Bundle and computes a new path for every directory and file matched under each
 * selection. It returns an early MoveResult for self-moves, moves into an item's own subdirectory
 * or over-long paths, before any change is sent. Otherwise it creates the new directories, moves
 * the files and deletes the old directories, each in groups. onSuccess turns the MoveResult into a
 * message, and onApiError turns server error codes from those calls into messages.
 */
package pl.privozo.dysk.android.main.download;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.FileItemState;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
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

public final class MoveTask extends ProgressTask<Bundle, Void, MoveResult> {

	/**
	 * Destination parent directory; each selected item keeps its own name beneath it.
	 */
	private String targetDir;

	/**
	 * Only OK, WHOLE_SELECTION_NOT_EXIST and SOME_SELECTION_NOT_EXIST refresh the listing.
	 * SAME_FILE, PATH_TOO_LONG and OWN_SUBDIR are returned before any write is sent.
	 */
	@Override
	protected final void onSuccess(MoveResult result) {
		if (result == MoveResult.OK) {
			OnetDiscApplication.showMessage(R.string.move_succeeded);
			ProxyService.refresh();
		} else if (result == MoveResult.SAME_FILE) {
			OnetDiscApplication.showMessage(R.string.move_same_file);
		} else if (result == MoveResult.PATH_TOO_LONG) {
			OnetDiscApplication
					.showMessage(R.string.mv_ren_file_dir_path_too_long);
		} else if (result == MoveResult.WHOLE_SELECTION_NOT_EXIST) {
			OnetDiscApplication.showMessage(R.string.mv_non_sel_exist);
			ProxyService.refresh();
		} else if (result == MoveResult.SOME_SELECTION_NOT_EXIST) {
			OnetDiscApplication.showMessage(R.string.mv_m1_1_4);
			ProxyService.refresh();
		} else {
			// Reached for OWN_SUBDIR, the one value not tested above.
			OnetDiscApplication.showMessage(R.string.move_subdir);
		}
	}

	@Override
	protected final MoveResult performRequest(Bundle... params)
			throws AuthorizationIOException, CreateDirsErrorException,
			MassDeleteErrorException, MoveCopyFileErrorException,
			XmlSerializationException, RequestDataValidationException,
			ApiRequestException {
		return moveItems(params);
	}

	public MoveTask(final String targetDir, final FragmentManager fragmentManager) {
		super(fragmentManager);

		this.targetDir = targetDir;
	}

	/**
	 * Lists the same six codes that onApiError handles by name.
	 */
	@Override
	protected final String[] getIgnoredErrorCodes() {
		return new String[] { "Y1", "M1", "P2", "D1", "D2", "D4" };
	}

	@Override
	protected final void onApiError(final ApiErrorException exception,
			final String errorCode) {
		int messageId;
		// Earlier groups of createDirs or moveFiles may already have been applied when a later one
		// fails, so every named branch except P2 refreshes the listing.
		switch (errorCode) {
		case "M1":
			ProxyService.refresh();
			// M1 is taken to come from moveFiles, so the exception is cast to
			// MoveCopyFileErrorException. Only the first failed entry's status code picks the
			// message, and -1 and -4 share one.
			final FailedFilesDetails details = ((MoveCopyFileErrorException) exception)
					.getDetails();
			if (details == null) {
				messageId = R.string.mv_m1_generic;

			} else {
				MoveCopyFailInfo failInfo = details.getFailedList().get(0);
				switch (failInfo.getStatusCode()) {
				case -1:
				case -4:
					messageId = R.string.mv_m1_1_4;
					break;
				case -5:
					messageId = R.string.write_s1;
					break;
				case -2:
					messageId = R.string.mv_m1_2;
					break;
				case -6:
					messageId = R.string.mv_m1_6;
					break;
				default:
					messageId = R.string.mv_m1_generic;
				}
			}
			OnetDiscApplication.showMessage(messageId);
			break;
		case "D1":
			ProxyService.refresh();
			// D1 is cast to CreateDirsErrorException, and again only the first failure's status
			// code is read.
			final FailedDirsDetails failedDirDetails = ((CreateDirsErrorException) exception)
					.getDetails();
			if (failedDirDetails == null) {
				messageId = R.string.mv_d1_y1_d2_generic;
			} else {
				CreateDirFailInfo createDirFailInfo = failedDirDetails
						.getFailedList().get(0);
				switch (createDirFailInfo.getStatusCode()) {
				case -5:
					messageId = R.string.d1_5;
					break;
				case -4:
					messageId = R.string.mv_d1_4;
					break;
				case -3:
				case -1:
					messageId = R.string.mv_d1_1_3;
					break;
				case -2:
					messageId = R.string.write_s1;
					break;
				default:
					messageId = R.string.mv_d1_y1_d2_generic;
				}
			}
			OnetDiscApplication.showMessage(messageId);
			ProxyService.refresh();
			break;
		case "D4":
			ProxyService.refresh();
			OnetDiscApplication.showMessage(R.string.mv_d4);
			break;
		case "D2":
		case "Y1":
			ProxyService.refresh();
			OnetDiscApplication.showMessage(R.string.mv_d1_y1_d2_generic);
			break;
		case "P2":
			OnetDiscApplication
					.showMessage(R.string.mv_ren_file_dir_path_too_long);
			break;
		default:
			// Codes not handled above go to the inherited generic error path.
			onError(exception);
		}
	}

	private MoveResult moveItems(final Bundle... params)
			throws AuthorizationIOException, CreateDirsErrorException,
			MassDeleteErrorException, MoveCopyFileErrorException,
			XmlSerializationException, RequestDataValidationException,
			ApiRequestException {
		// The Bundle must carry the selection under ContextMenuDialog.KEY_SELECTED_FILES as a List
		// of FileItemState; the cast is unchecked.
		@SuppressWarnings("unchecked")
		List<FileItemState> selectedItems = (List<FileItemState>) params[0]
				.getSerializable(ContextMenuDialog.KEY_SELECTED_FILES);
		// All paths are planned against this freshly fetched listing of every directory and file.
		MetaInfoList discFileSystem = OnetDiscApplication.apiClient.getFileList();
		ArrayList<DirMetaInfo> dirList = discFileSystem.getDirs();
		ArrayList<FileMetaInfo> fileList = discFileSystem.getFiles();
		// filesToMove holds old-to-new file pairs, dirsToDelete holds the matched old directories
		// and newDirs their counterparts under targetDir; the two directory lists are filled
		// together.
		final LinkedList<MoveCopyInfo> filesToMove = new LinkedList<MoveCopyInfo>();
		final LinkedList<DirMetaInfo> dirsToDelete = new LinkedList<DirMetaInfo>();
		final LinkedList<DirMetaInfo> newDirs = new LinkedList<DirMetaInfo>();
		// Set when any selected item matches nothing in the listing.
		boolean someFilesNotExist = false;
		// Enumerate all selected items
		for (FileItemState fileItemState : selectedItems) {
			// Enumerate directories to find out what is to move/change name
			boolean fileFound = true;
			// fileFound starts true and is cleared by a match in either loop, so it ends true only
			// for a selection absent from the listing.
			final File selectedFile = new File(fileItemState.name);
			// The selected item's path is the prefix that its new path in targetDir replaces.
			// Example: selecting "/a/b" with target "/c" turns "/a/b/x" into "/c/b/x".
			final String movedPath = new File(targetDir, selectedFile.getName()).getPath();
			// Every check below returns at once, and since nothing has been sent to the server
			// yet, an early return leaves it unchanged.
			for (DirMetaInfo dir : dirList) {
				if (AppUtils.isPathPrefix(fileItemState.name, dir.getName())) {
					// Parent directory is currently selected directory
					// Cannot move dir to itself or to its own subdir.
					if (AppUtils.isPathPrefix(fileItemState.name, targetDir)) {
						// Example: selecting "/a" with target "/a" gives SAME_FILE, and target
						// "/a/b" gives OWN_SUBDIR. This check runs only when at least one
						// directory matches the selection.
						if (targetDir.equals(fileItemState.name))
							return MoveResult.SAME_FILE;
						else
							return MoveResult.OWN_SUBDIR;
					}
					String newPath = movedPath
							+ dir.getName().substring(fileItemState.name.length());
					// Example: item "/a/b" with target "/a" gives movedPath "/a/b", so the
					// directory "/a/b" maps to itself.
					if (newPath.equals(fileItemState.name))
						return MoveResult.SAME_FILE;
					// A path over 255 characters stops the whole move, not just this entry.
					if (newPath.length() > 255) {
						return MoveResult.PATH_TOO_LONG;
					}
					dirsToDelete.add(dir);
					newDirs.add(new DirMetaInfo(newPath));
					fileFound = false;
				}
			}
			// Enumerate files lying under the selected item
			for (FileMetaInfo file : fileList) {
				// Files get the same prefix rewrite; here the length limit is checked before the
				// same-path test.
				if (AppUtils.isPathPrefix(fileItemState.name, file.getName())) {
					String oldName = file.getName();
					String newName = movedPath
							+ file.getName().substring(fileItemState.name.length());
					if (newName.length() > 255) {
						return MoveResult.PATH_TOO_LONG;
					}
					if (oldName.equals(newName))
						return MoveResult.SAME_FILE;
					MoveCopyInfo renameInfo = new MoveCopyInfo(oldName,
							newName);
					filesToMove.add(renameInfo);
					fileFound = false;
				}
			}
			if (fileFound == true) {
				someFilesNotExist = true;
			}
		}
		// Nothing matched at all, so no request is made.
		if (filesToMove.isEmpty() && dirsToDelete.isEmpty()
				&& newDirs.isEmpty()) {
			return MoveResult.WHOLE_SELECTION_NOT_EXIST;
		}
		// Partition the collection into groups...
		List<List<DirMetaInfo>> newDirsPartition = AppUtils
				.partitionList(newDirs);
		// Directories are created first, files are moved next and old directories are deleted
		// last. This puts the new directories in place before files land in them and removes old
		// ones only after their files have moved. An exception from createDirs or moveFiles
		// propagates out and skips every later step.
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
		// Every matched old directory, parent and child alike, is queued for deletion;
		// DeleteDirInfo must be a DeleteInfo for the list copy below to compile.
		final List<DeleteDirInfo> deletedIfos = new ArrayList<DeleteDirInfo>(
				dirsToDelete.size());
		for (DirMetaInfo copiedDir : dirsToDelete) {
			deletedIfos.add(new DeleteDirInfo(copiedDir.getName()));
		}
		// The same goes with directories.
		List<List<DeleteDirInfo>> dirToDeletePart = AppUtils
				.partitionList(deletedIfos);
		for (List<DeleteDirInfo> partDirsList : dirToDeletePart) {
			try {
				OnetDiscApplication.apiClient.deleteFiles(new ArrayList<DeleteInfo>(partDirsList));
			} catch (MassDeleteErrorException e) {
				// A group whose failures are all F2 or P1 is passed over, and the next group is
				// still sent; missing details are rethrown.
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
		// With partial matches, the items that were found are still moved.
		return (someFilesNotExist == true ? MoveResult.SOME_SELECTION_NOT_EXIST
				: MoveResult.OK);
	}
}
