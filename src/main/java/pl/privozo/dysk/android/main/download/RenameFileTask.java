/*
 * Renames a single remote file with one moveFiles request, passing params[0] and params[1]
 * unchanged as the old and new names. Nothing is checked locally before the request, and errors
 * from it come back through onApiError as messages. Success shows a fixed message and refreshes
 * the listing.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.error.FailedFilesDetails;
import pl.privozo.dysk.api.data.error.MoveCopyFailInfo;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.MoveCopyFileErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;

public final class RenameFileTask extends
		ProgressTask<String, Void, Boolean> {

	/**
	 * The Boolean result is always true and is not read.
	 */
	@Override
	protected final void onSuccess(final Boolean result) {
		OnetDiscApplication.showMessage(R.string.rename_succ);
		ProxyService.refresh();
	}

	@Override
	protected final Boolean performRequest(String... params)
			throws AuthorizationIOException,
			MoveCopyFileErrorException, XmlSerializationException,
			AuthTokenValidationException, DataListExceededValidationException,
			InputDataListElemsValidationException, InputDataValidationException,
			ApiRequestException {
		return renameFile(params);
	}

	public RenameFileTask(final FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/**
	 * Lists the three codes that onApiError handles by name.
	 */
	@Override
	protected final String[] getIgnoredErrorCodes() {
		return new String[] { "R3", "M1", "P2" };
	}

	@Override
	protected final void onApiError(
			final ApiErrorException exception, final String errorCode) {
		int messageId;
		// messageMain is used only in the -2 case, where it is joined with a suffix; every other
		// case shows messageId alone.
		int messageMain = R.string.ren_m1_generic_pref;
		int messageSuffix = 0;
		switch (errorCode) {
		case "M1":
			final FailedFilesDetails details = ((MoveCopyFileErrorException) exception)
					.getDetails();
			if (details == null) {
				messageId = R.string.ren_m1_generic_pref;
			} else {
				// Only the first failed entry's status code picks the message; -1 and -4 share
				// remote_file_nx.
				MoveCopyFailInfo failInfo = details.getFailedList().get(0);
				switch (failInfo.getStatusCode()) {
				case -1:
				case -4:
					messageId = R.string.remote_file_nx;
					break;
				case -5:
					messageId = R.string.write_s1;
					break;
				case -2:
					messageSuffix = R.string.ren_m1_2_suffix;
					messageId = R.string.ren_m1_generic_pref;
					break;
				default:
					messageId = R.string.ren_m1_generic_pref;
				}
			}
			if (messageSuffix == 0) {
				OnetDiscApplication.showMessage(messageId);
			} else {
				OnetDiscApplication
						.showMessages(messageMain, messageSuffix);
			}
			// The listing is refreshed only for M1, after the message.
			ProxyService.refresh();
			break;
		// R3 and P2 each show a single fixed message; any other code shows nothing here.
		case "R3":
			OnetDiscApplication.showMessage(R.string.file_r3);
			break;
		case "P2":
			OnetDiscApplication
					.showMessage(R.string.upl_ren_path_too_long);
			break;
		}
	}

	private static Boolean renameFile(final String... params)
			throws AuthorizationIOException, MoveCopyFileErrorException,
			XmlSerializationException, AuthTokenValidationException,
			DataListExceededValidationException,
			InputDataListElemsValidationException,
			InputDataValidationException, ApiRequestException {
		// params[1] is used as the full new name, unlike the bare name RenameDirTask takes.
		ArrayList<MoveCopyInfo> fileList = new ArrayList<MoveCopyInfo>(1);
		fileList.add(new MoveCopyInfo(params[0], params[1]));
		OnetDiscApplication.apiClient.moveFiles(fileList);
		return true;
	}
}
