/*
 * A progress dialog that cannot be cancelled and shows a frame animation, started once its window
 * focus changes.
 */
package pl.privozo.dysk.android.fragments;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import pl.privozo.dysk.R;

/**
 * Progress dialog
 */
public class ProgressDialogFragment extends SafeDialogFragment {

    @Override
    public Dialog onCreateDialog( final Bundle savedInstanceState ) {
        return new ProgressDialog( this );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Because Back cannot close it, the dialog stays until its owner dismisses it.
        setCancelable( false ); // Block "Back"
        super.onCreate( savedInstanceState );
    }

    private static final class ProgressDialog extends BaseDialog {
        public ProgressDialog( ProgressDialogFragment fragment ) {
            super( fragment.getActivity() );
            setContentView( R.layout.progress_dialog );
        }

        @Override
        public final void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            final View progressView = findViewById(R.id.progress_view);
            // This runs on every focus change, gained or lost. It assumes the progress view is an
            // ImageView whose drawable is an AnimationDrawable.
            final AnimationDrawable animation = (AnimationDrawable) ((ImageView)progressView).getDrawable();
            animation.start();
        }
    }

}
