/*
 * Creates a public link for one file or folder while a progress dialog is shown, then shares or
 * copies the link. The factory methods put the path, the file flag and an optional perform_share
 * flag in the arguments. onCreate starts PublinkTask, which calls the API client in the
 * background. On success it shares or copies the returned link and refreshes ProxyService; on
 * failure it maps create-link error statuses to messages. It dismisses the dialog in
 * onPostExecute.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.os.Bundle;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.ProgressDialogFragment;
import pl.privozo.dysk.android.main.FileItemState;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.LinkNameMismatchException;
import pl.privozo.dysk.api.data.error.CreatePublinkFailInfo;
import pl.privozo.dysk.api.data.error.FailedLinksDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.links.CreateLinkErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;

public final class PublinkDialog extends ProgressDialogFragment {
	public static PublinkDialog newShareInstance(Bundle args, boolean perform_share) {
		PublinkDialog dialog = new PublinkDialog();
		// Copies the caller's bundle, so adding perform_share leaves the original arguments
		// untouched.
		Bundle b = new Bundle(args);
		b.putBoolean("perform_share", perform_share);
		dialog.setArguments(b);
		return dialog;
	}

	public static PublinkDialog newFileInstance(FileItemState state) {
		PublinkDialog dialog = new PublinkDialog();
		Bundle arg = new Bundle();
		// FileItemState marks directories, so the file flag is its negation; no perform_share is
		// stored, so getBoolean yields false and the link is copied instead of shared.
		arg.putBoolean(ContextMenuDialog.KEY_IS_FILE, !state.directory);
		arg.putString(ContextMenuDialog.KEY_PATH, state.name);
		dialog.setArguments(arg);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Started in onCreate, so the request runs on each onCreate call; the task's single
		// parameter is the item path.
		new PublinkTask(args.getBoolean(ContextMenuDialog.KEY_IS_FILE), args.getBoolean("perform_share")).start(new String[] { args.getString(ContextMenuDialog.KEY_PATH) });
	}

	private final class PublinkTask extends ApiAsyncTask<String, Void, String> {
		final boolean isFile;
		final boolean performShare;

		private PublinkTask(boolean isFile, boolean performShare) {
			this.isFile = isFile;
			this.performShare = performShare;
		}

		@Override
		protected String[] getIgnoredErrorCodes() {
			return new String[] { "L1", "L" };
		}

		@Override
		protected void onSuccess(String result) {
			// The returned string is the link id that is handed to the share or copy helper.
			if (performShare)
				AppUtils.sharePublicLink(result);
			else
				AppUtils.copyPublicLink(result);
			ProxyService.refresh();

		}

		@Override
		protected String performRequest(String... params) throws AuthorizationIOException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, LinkNameMismatchException,
				ApiRequestException {
			return createPublink(params);
		}

		@Override
		protected void onApiError(ApiErrorException exc, String errorCode) {
			int statusCode;
			// Defaults to the generic message, which a -4 status, an unlisted status or an error
			// of another type keeps.
			int message = R.string.l1_generic_prefix;
			int extra = 0;
			if (exc instanceof CreateLinkErrorException) {
				final FailedLinksDetails details = ((CreateLinkErrorException) exc).getDetails();
				if (details != null) {
					// Only the first failed entry is read, because one path is sent per request.
					statusCode = ((CreatePublinkFailInfo) details.getFailedList().get(0)).getStatusCode();
					// -1 selects the "does not exist" message for a file or folder, -2 and -3 add
					// the suffix message, -4 is reported as an exception, and other statuses keep
					// the generic message.
					switch (statusCode) {
					case -1:
						message = isFile ? R.string.remote_file_nx : R.string.p1_nx_folder;
						// the item no longer exists, so refresh the listing
						ProxyService.refresh();
						break;
					case -2:
					case -3:
						extra = R.string.l1_2_3_suffix;
						break;
					case -4:
						ErrorHandler.reportException(exc);
						break;
					}
				} else {
					ErrorHandler.reportApiError(exc, null);
				}
			}

			// With the suffix set, both the generic prefix and the suffix are shown; for example,
			// status -2 leads to showMessages(prefix, suffix).
			if (extra == 0) {
				OnetDiscApplication.showMessage(message);
			} else {
				OnetDiscApplication.showMessages(R.string.l1_generic_prefix, R.string.l1_2_3_suffix);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissAllowingStateLoss();
		}

		private String createPublink(String... path) throws AuthorizationIOException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, InputDataListElemsValidationException, InputDataValidationException, LinkNameMismatchException,
				ApiRequestException {
			try {
				// Only the first path is used; isFile tells the API client which kind of item the
				// path names.
				return OnetDiscApplication.apiClient.createPublicLink(path[0], isFile);
			} catch (LinkNameMismatchException e) {
				// Reported, then rethrown so the task still receives the failure.
				ErrorHandler.reportException(e);
				throw e;
			}
		}

	}
}
