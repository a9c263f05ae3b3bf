/*
 * Shows a dialog that cannot be cancelled, with the blocked-device header text, and finishes the
 * hosting activity when its single button is pressed. onCreate adds BlockedDeviceDialogFragment
 * only on a fresh start. The fragment builds BlockedDeviceDialog, which reuses a two-button layout
 * with the "no" side hidden.
 */
package pl.privozo.dysk.android.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;

public class BlockedDialogActivity extends FragmentActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // After recreation the fragment manager restores the dialog already shown.
        if ( savedInstanceState == null ) {
            // show comes from SafeDialogFragment, which skips a null manager and swallows the
            // IllegalStateException raised when showing is not possible in the current state.
            new BlockedDeviceDialogFragment().show( getSupportFragmentManager(), "blocked_device_df" );
        }
    }

    public static final class BlockedDeviceDialogFragment extends SafeDialogFragment {

        @Override
        public final Dialog onCreateDialog( Bundle savedInstanceState ) {
            // With cancelable false, and BaseDialog also disabling outside touches, the OK button
            // is the only way to close the dialog.
            setCancelable( false ); // Block "Back" key
            return new BlockedDeviceDialog();
        }

        private final class BlockedDeviceDialog extends BaseDialog implements View.OnClickListener {

            private BlockedDeviceDialog() {
                // The dialog is styled by BaseDialog and built on the activity that hosts the
                // outer fragment.
                super( BlockedDeviceDialogFragment.this.getActivity() );

                setContentView( R.layout.blocked_device_dialog );

                final TextView headerText = (TextView) findViewById( R.id.headerText );
                headerText.setText( R.string.blocked_device_dialog_header );

                // Hiding the second button and its divider turns the shared two-button layout into
                // a single-button one.
                findViewById( R.id.no_btn ).setVisibility( View.GONE );
                findViewById( R.id.buttons_divider ).setVisibility( View.GONE );

                final Button yesBtn = (Button) findViewById( R.id.yes_btn );
                yesBtn.setText( R.string.ok );
                yesBtn.setOnClickListener( this );
            }

            @Override
            public final void onClick( View v ) {
                // getActivity returns null once the fragment is detached, and then the click does
                // nothing.
                if ( null != getActivity() ) {
                    getActivity().finish();
                }
            }
        }
    }
}
