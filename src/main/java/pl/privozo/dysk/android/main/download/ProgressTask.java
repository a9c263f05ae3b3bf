/*
 * Shows a progress dialog for the lifetime of an ApiAsyncTask, opening it before the base
 * pre-execute step and dismissing it after the base post-execute step.
 */
package pl.privozo.dysk.android.main.download;

import android.support.v4.app.FragmentManager;

import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.fragments.ProgressDialogFragment;

public abstract class ProgressTask<Params, Progress, Result> extends
		ApiAsyncTask<Params, Progress, Result> {

	protected final FragmentManager fragmentManager;
	private ProgressDialogFragment progressDialog;

	public ProgressTask(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		progressDialog = new ProgressDialogFragment();
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show(fragmentManager, null);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Dismissal still works if the host's state was already saved.
		progressDialog.dismissAllowingStateLoss();
	}

}
