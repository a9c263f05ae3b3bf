/*
 * Asks for acceptance of the service rules when LoginActivity gets RULES_NOT_ACCEPTED. Accept runs
 * AcceptRulesTask, which sends the acceptance for the current session under a progress dialog
 * tagged with the task's class name. The task then sets CONNECTED or DISCONNECTED. Reject cancels
 * the dialog, so onCancel sets DISCONNECTED.
 */
package pl.privozo.dysk.android.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.ProgressDialogFragment;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.ConnectionState;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.data.response.ParamStatus;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

public class RulesDialog extends SafeDialogFragment {

    /**
     * Public tag that LoginActivity checks before showing a second copy.
     */
    public static final String dialogTag = RulesDialog.class.getName();

    /**
     * Tag shared by onPreExecute and onPostExecute to show and later find the progress dialog.
     */
    private static final String acceptTaskTag = AcceptRulesTask.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new RulesDialogView(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch sets DISCONNECTED, so the pending login ends.
        OnetDiscApplication.apiClient.setState(ConnectionState.DISCONNECTED);
    }

    private class AcceptRulesTask extends ApiAsyncTask {
        @Override
        protected final Object performRequest(Object[] params) throws AuthorizationIOException, AuthTokenValidationException, ApiRequestException {
            // params is the array given to execute. Only its first element is sent, and the accept
            // button always passes "1".
            String[] values = (String[]) params;
            DiskApiClient client = OnetDiscApplication.apiClient;
            String value = values[0];
            // The request needs the session held by the shared client.
            ParamStatus paramStatus = client.api.acceptRules(client.getSession(), value).data;
            // Only "1" echoed back counts as accepted. CONNECTED then reaches LoginActivity, which
            // opens MainActivity. Anything else shows an error and logs out.
            if ("1".equals(paramStatus.getParamValue())) {
                OnetDiscApplication.apiClient.setState(ConnectionState.CONNECTED);
            } else {
                OnetDiscApplication.showMessage(R.string.set_rules_accepted_failed);
                OnetDiscApplication.apiClient.setState(ConnectionState.DISCONNECTED);
            }
            // TRUE is returned either way; the result travels through the state set above.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(final Object object) {
            super.onPostExecute(object);
            // The lookup needs this dialog still attached, and a null manager skips the dismissal.
            FragmentManager fm = RulesDialog.this.getFragmentManager();
            if (fm != null) {
                ProgressDialogFragment pr = (ProgressDialogFragment) fm.findFragmentByTag(acceptTaskTag);
                if (pr != null) {
                    pr.dismissAllowingStateLoss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogFragment pr = new ProgressDialogFragment();
            pr.show(RulesDialog.this.getFragmentManager(), acceptTaskTag);
        }
    }

    /**
     * Both buttons share one listener and are told apart by view id.
     */
    private final class RulesDialogView extends BaseDialog implements View.OnClickListener {

        public RulesDialogView(Context context) {
            super(context);

            setContentView(R.layout.rules_dialog);
            Button yes = (Button) findViewById(R.id.yes_btn);
            Button no = (Button) findViewById(R.id.no_btn);
            yes.setText(R.string.accept);
            no.setText(R.string.reject);
            ((TextView) findViewById(R.id.headerText)).setText(R.string.rules_dialog_title);
            ((TextView) findViewById(R.id.rules_dialog_text)).setMovementMethod(LinkMovementMethod.getInstance());
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.no_btn) {
                // Rejecting cancels, so onCancel logs out as Back does.
                cancel();
            } else {
                new AcceptRulesTask().execute(new String[]{"1"});
            }
        }
    }
}
