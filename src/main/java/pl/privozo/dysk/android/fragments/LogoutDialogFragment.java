/*
 * Asks the user to confirm logging out. On yes it runs LogoutTask, a ProgressTask given the
 * fragment manager. The task sends an analytics event, clears the user preferences and sets the
 * API client state to DISCONNECTED. Both buttons close the question dialog, and so does a touch
 * outside it.
 */
package pl.privozo.dysk.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.ProgressTask;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.api.ConnectionState;

public final class LogoutDialogFragment extends SafeDialogFragment {

	@Override
	public final Dialog onCreateDialog( Bundle savedInstanceState ) {
		return new LogoutQuestionDialog( getActivity() );
	}

	final class LogoutTask extends ProgressTask {

		public LogoutTask( FragmentManager fragman ) {
			super( fragman );
		}

		@Override
		protected final Object performRequest( Object[] params ) {
			// The analytics event is sent before the prefs are cleared. After that the state is
			// set to DISCONNECTED.
			Analytics.sendEvent( "login", "logout" );
			OnetDiscApplication.getInstance().userPrefs.clear();
			OnetDiscApplication.apiClient.setState( ConnectionState.DISCONNECTED );
			return Boolean.TRUE;
		}
	}

	/**
	 * Question dialog
	 * 
	 */
	private final class LogoutQuestionDialog extends BaseDialog implements View.OnClickListener {
		public LogoutQuestionDialog(Context context) {
			super(context);

			setContentView(R.layout.question_dialog);

			// This overrides the BaseDialog default, so unlike the other dialogs this one closes
			// when the user taps outside it.
			setCanceledOnTouchOutside(true);

			final TextView headerText = (TextView) findViewById(R.id.headerText);
			headerText.setText( R.string.logout_question );

			final View yesBtn = findViewById( R.id.yes_btn );
			yesBtn.setOnClickListener( this );

			final View noBtn = findViewById( R.id.no_btn );
			noBtn.setOnClickListener( this );
		}

		@Override
		public final void onClick(View v) {
			// A null manager means the fragment is detached. The click then does nothing, not even
			// dismiss.
			final FragmentManager fragmentManager = getFragmentManager();
			if( null != fragmentManager ) {
				// Both buttons dismiss the dialog, and only yes also starts the logout task with
				// the same manager.
				LogoutDialogFragment.this.dismissAllowingStateLoss();

				if( v.getId() == R.id.yes_btn )
					new LogoutTask( fragmentManager ).execute();
			}

		}
	}
}
