/*
 * Hosts the search layout and puts the search phrase from the launching intent, in italics, into
 * the action bar title after a prefix string. While resumed it listens for the
 * "action_subtree_updated" broadcast. returnToMain finishes this screen and starts MainActivity
 * with the destination path as an extra.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.main.MainActivity;

public class SearchActivity extends BaseActivity {

    private final BroadcastReceiver receiver = new SearchReceiver( this );

    /**
     * finish is called before startActivity, so this screen is not left below the main screen.
     */
    public final void returnToMain( String destPath ) {
        // Return to main screen and navigate to the given path
        finish();

        Intent intent = new Intent( this, MainActivity.class ).putExtra( "search_extra_dest_path", destPath );
        startActivity( intent );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_search );

        SpannableStringBuilder sb = new SpannableStringBuilder( getString( R.string.search_label_prefix ) );
        // The span covers only the appended phrase. With a 7-character prefix and the phrase
        // "cat", characters 7 to 10 become italic.
        final int matchStart = sb.length();
        sb.append( getIntent().getStringExtra( "search_phrase" ) );
        sb.setSpan( new StyleSpan( Typeface.ITALIC ), matchStart, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE );

        // Show the search phrase in the action bar title
        getSupportActionBar().setTitle( sb );
    }

    @Override
    public void onResume() {
        super.onResume();

        // It is registered with the activity's registerReceiver here and removed in onPause, so
        // the two calls must stay paired.
        registerReceiver( receiver, new IntentFilter( "action_subtree_updated" ) );
    }

    @Override
    public void onPause() {
        unregisterReceiver( receiver );
        super.onPause();
    }
}
