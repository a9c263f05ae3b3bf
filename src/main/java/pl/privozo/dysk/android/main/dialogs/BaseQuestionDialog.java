/*
 * Shared base for yes/no warning dialogs that have a "don't show again" checkbox. The dialog view
 * fills a fixed warning header and a question line built from the subclass's title string. It then
 * registers the fragment itself as the listener for both buttons and the checkbox, so each
 * subclass supplies getTitleResId and its own onClick and onCheckedChanged.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;

public abstract class BaseQuestionDialog extends SafeDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new QuestionView();
    }

    /**
     * String resource inserted into the generic question header; it is read while the dialog view
     * is being built.
     */
    protected abstract int getTitleResId();

    private final class QuestionView extends BaseDialog {

        QuestionView() {
            super(getActivity());

            setContentView(R.layout.mail_question_dialog);
            ((TextView) findViewById(R.id.headerText)).setText(R.string.warning);

            final String header = getString(R.string.generic_info_header, getString(getTitleResId()));
            ((TextView) findViewById(R.id.question_header_tv)).setText(header);
            ((CheckBox) findViewById(R.id.dont_show_maildial_cb)).setOnCheckedChangeListener(BaseQuestionDialog.this);
            findViewById(R.id.yes_btn).setOnClickListener(BaseQuestionDialog.this);
            findViewById(R.id.no_btn).setOnClickListener(BaseQuestionDialog.this);
        }
    }
}
