/*
 * Shows a small window with one text field for a search phrase; the fragment creates it, and the
 * inner dialog class builds the view, raises the soft keyboard once attached, and handles both
 * buttons and the keyboard's done action. A non-empty phrase starts SearchActivity with the phrase
 * in the "search_phrase" extra and closes the window, while an empty one keeps the window open
 * with an error.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.activities.SearchActivity;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;

/**
 * Search window with a single editable text field 
 *
 */
public final class SearchDialog extends SafeDialogFragment {
    @Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new SearchDialogContent();
    }

    /**
     * Provides window view and handles its user interaction
     * 
     */
    private final class SearchDialogContent extends BaseDialog implements View.OnClickListener, TextView.OnEditorActionListener, Runnable {
        /**
         * Confirm and cancel buttons
         */
        private Button yesButton, noButton;
        
        /**
         * Search text field
         */
        EditText searchField;

        /**
         * Must be built while the fragment is attached, because the base dialog gets its context
         * from getActivity(); both buttons and the field's editor actions report back to this
         * object.
         */
        SearchDialogContent() {
            super(getActivity());
            setContentView(R.layout.et_dialog);
            
            yesButton = (Button) findViewById(R.id.yes_btn);
            noButton = (Button) findViewById(R.id.no_btn);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            yesButton.setText(R.string.et_yes_txt);
            noButton.setText(R.string.cancel);
            
            ((TextView) findViewById(R.id.headerText)).setText(R.string.search_header);
            searchField = (EditText) findViewById(R.id.name_et);
            searchField.setHint(R.string.serch_hint);
            searchField.setOnEditorActionListener(this);
        }

        @Override
        public final void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Show keyboard after a while
            searchField.postDelayed(this, 10);
        }

        @Override
        public final void run() {
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.yes_btn) {
                final String phrase = searchField.getText().toString();
                // Only an empty phrase is rejected; a single space has length 1 and goes to the
                // search as typed.
                if (phrase.length() == 0) {
                    searchField.setError(getString(R.string.phrase_incorrect));
                    return;
                }
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("search_phrase", phrase));
            }
            // Reached by cancel and by a successful confirm; the error branch above returns first,
            // so the window stays open for correction.
            dismissAllowingStateLoss();
        }

		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the done action with a null event, as the soft keyboard sends it, submits;
			// anything else returns false and keeps its default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE && event == null) {
				onClick(yesButton);
				return true;
			}
			return false;
		}
    }
}
