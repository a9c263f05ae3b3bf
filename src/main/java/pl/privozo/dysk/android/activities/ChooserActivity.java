package pl.privozo.dysk.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.main.BrowseFragment;
import pl.privozo.dysk.android.main.ChooserFragment;

/**
 * Activity that lets user to select a folder in which to save something
 * that will be uploaded or imported in scope of this application
 */
public class ChooserActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.chooser );

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		final Button yesButton = (Button)findViewById( R.id.yes_btn );
		final Button noButton = (Button)findViewById( R.id.no_btn );


		yesButton.setText( R.string.choose );
		noButton.setText( R.string.cancel );

		yesButton.setOnClickListener( this );
		noButton.setOnClickListener( this );
	}

	@Override
	public void onClick( View view ) {
		if ( view.getId() == R.id.yes_btn ) {
			// Get path to the directory selected

			final ChooserFragment browseFragment = (ChooserFragment)getSupportFragmentManager().findFragmentById( R.id.chooser_fragment );
			if ( browseFragment != null ) {
                // The returned string is sent back as dest_dirname.
                String pathToSave = browseFragment.getCurrentPath();

				Intent intent = new Intent();
				intent.putExtra( "dest_dirname", pathToSave );

				// Copy extra data to result if there are some
				if ( null != getIntent() ) {
					Bundle bundle = getIntent().getExtras();
					if ( null != bundle ) {
						intent.putExtras( bundle );
					}
				}

				setResult( RESULT_OK, intent );
			}
		}

		// Both buttons finish. RESULT_OK is set only for yes with the fragment present.
		finish();
	}

	@Override
	public void onBackPressed() {
		final BrowseFragment browseFragment = (BrowseFragment)getSupportFragmentManager().findFragmentById( R.id.chooser_fragment );
		// Back leaves the activity only when navigateUp returns false. Otherwise it is
		// consumed.
		if ( !browseFragment.navigateUp() )
			super.onBackPressed();
	}
}
