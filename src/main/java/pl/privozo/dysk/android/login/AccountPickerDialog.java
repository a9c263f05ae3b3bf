/*
 * Lists e-mail addresses as radio buttons in a one-button dialog and copies the chosen address
 * into the email field of the host LoginActivity. showAccounts stores the set in the fragment
 * arguments. The inner dialog reads them back when onCreateDialog builds it, and its OK click
 * writes the selection to the activity.
 */
package pl.privozo.dysk.android.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashSet;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;

public final class AccountPickerDialog extends SafeDialogFragment {

    /**
     * The set goes in as a Serializable argument, so a rebuilt fragment reads the same list after
     * recreation.
     */
    public static void showAccounts(FragmentManager fragmentManager, HashSet<String> accs) {
        AccountPickerDialog dialog = new AccountPickerDialog();
        Bundle b = new Bundle();
        b.putSerializable("emails", accs);
        dialog.setArguments(b);
        dialog.show(fragmentManager, null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AccountRadioDialog(getActivity());
    }

    private final class AccountRadioDialog extends BaseDialog implements View.OnClickListener {

        private RadioGroup accountGroup;

        public AccountRadioDialog(Context context) {
            super(context);
            setContentView(R.layout.radio_dialog);

            LayoutInflater inflater = LayoutInflater.from(context);

            // Only the yes button stays, relabelled OK, so the dialog has a single confirm action.
            findViewById(R.id.no_btn).setVisibility(View.GONE);
            findViewById(R.id.buttons_divider).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.headerText)).setText(R.string.acc_picker_title);

            Button ok = (Button) findViewById(R.id.yes_btn);
            ok.setText(R.string.ok);
            ok.setOnClickListener(this);

            accountGroup = (RadioGroup) findViewById(R.id.radio_group);
            // HashSet order is unspecified, so the order of the buttons, and which one gets
            // preselected below, can vary.
            for (String email : (HashSet<String>) AccountPickerDialog.this.getArguments().getSerializable("emails")) {
                RadioButton button = (RadioButton) inflater.inflate(R.layout.radio_item, accountGroup, false);
                button.setText(email);
                accountGroup.addView(button);
            }
            // With no addresses the fragment closes itself. Otherwise the first button is checked,
            // so OK always finds a selection.
            if (accountGroup.getChildCount() <= 0) {
                AccountPickerDialog.this.dismissAllowingStateLoss();
            } else {
                ((CompoundButton) accountGroup.getChildAt(0)).setChecked(true);
            }
        }

        @Override
        public final void onClick(View v) {
            AccountPickerDialog.this.dismissAllowingStateLoss();

            // getCheckedRadioButtonId gives -1 when nothing is checked, and the test below skips
            // that case. The cast means only a LoginActivity host works.
            int checked = accountGroup.getCheckedRadioButtonId();
            LoginActivity act = (LoginActivity) AccountPickerDialog.this.getActivity();
            if (act != null && checked >= 0) {
                if (AccountPickerDialog.this.isAdded()) {
                    final CharSequence text = ((TextView) findViewById(checked)).getText();
                    act.emailEdit.setText(text);
                    act.emailEdit.setSelection(text.length());
                }
            }
        }

    }


}
