/*
 * Base for the app's activities that ties their lifecycle to shared app state. While one of them
 * is resumed, a static foreground flag is set, OnetDotService is told about focus, and the
 * activity listens for connection changes. A lost session that cannot be resumed sends the user to
 * LoginActivity. On resume, if TimestampService is not running yet, it is started and
 * AutoUploadService is enabled. Subclasses adjust the login hand-off through prepareIntent, and
 * all of them get Up navigation, analytics start and stop reports, and download results for
 * request code 2.
 */
package pl.privozo.dysk.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.autoupload.AutoUploadService;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.download.GroupDownloadTask;
import pl.privozo.dysk.android.main.download.FileDownloadTask;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.services.OnetDotService;
import pl.privozo.dysk.android.services.TimestampService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.api.ConnectionState;
import pl.privozo.dysk.api.ProgressListener;

public abstract class BaseActivity extends AppCompatActivity implements ProgressListener
{
    /**
     * Captured once when the class loads and shared by every subclass, for preferences and system
     * services.
     */
    public static final OnetDiscApplication APP = OnetDiscApplication.getInstance();
    /**
     * Static, so it says whether any BaseActivity is resumed, not just this instance; volatile so
     * that other threads see the latest onResume or onPause write.
     */
    private static volatile boolean foreground = false;
    /**
     * Identifies TimestampService for the running-services scan in updateForegroundState.
     */
    private static final ComponentName timestampServiceName = new ComponentName(OnetDiscApplication.getInstance(), TimestampService.class);

    @Override
    public void onBackPressed()
    {
        // If super throws IllegalStateException, Back still closes the screen through finish.
        try
        {
            super.onBackPressed();
        }
        catch( IllegalStateException e )
        {
            // fall back to just closing the activity
            finish();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The Up arrow enabled here arrives as android.R.id.home, which onOptionsItemSelected
        // turns into a Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions,
                                            int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Only request code 1 is handled, and a grant needs no action. On denial, if a rationale
        // should be shown, READ_PHONE_STATE is requested again with the same code, so this method
        // runs once more with the new answer.
        switch( requestCode )
        {
            case 1:
                if( grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                } else
                {
                    //TODO maybe some reaction if permission denied
                    if( android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.READ_PHONE_STATE ) )
                    {
                        android.support.v4.app.ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.READ_PHONE_STATE }, 1 );

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        // Flag and focus are updated before the session check, so they hold even when the check
        // redirects to login.
        updateForegroundState( true );
        OnetDotService.onFocusChanged( true );
        super.onResume();
        if( !OnetDiscApplication.apiClient.isLoggedIn() )
        {
            // Without a session the saved token resumes one; then only an image still pending
            // from ImageHelper is re-queued.
            boolean valid = OnetDiscApplication.apiClient.resumeSession( APP.userPrefs.getLogin() );
            if( !valid )
            {
                redirectToLogin();
            }
            else
            {
                File file = pl.droidsonroids.imagehelpers.ImageHelper.getPendingImageFile( OnetDiscApplication.getInstance() );
                if( file != null )
                {
                    UploadService.enqueueFile( file, null, true );
                }
            }
        }
        // Registered only while resumed and removed in onPause, so onStateChanged reaches just the
        // visible activity.
        OnetDiscApplication.apiClient.addListener( this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {

        // The fixed entry makes sure the bundle is never empty when super saves into it.
        outState.putString( "WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE" );

        super.onSaveInstanceState( outState );

    }

    public static boolean isForeground()
    {
        return foreground;
    }

    @Override
    public void onPause()
    {
        // Mirrors onResume; dropping the listener keeps a paused activity from being redirected by
        // onStateChanged.
        super.onPause();
        updateForegroundState( false );
        OnetDotService.onFocusChanged( false );
        OnetDiscApplication.apiClient.removeListener( this );
    }

    /**
     * Writes the flag first, then returns early if TimestampService appears among all running
     * services (Integer.MAX_VALUE lists them all). Only when the service is absent and foreground
     * is true are auto-upload enabled and the service started; a pause never stops it.
     */
    private static void updateForegroundState( boolean foreground )
    {
        BaseActivity.foreground = foreground;
        ActivityManager manager = ( ActivityManager ) APP.getSystemService( Context.ACTIVITY_SERVICE );
        for( RunningServiceInfo service : manager
                .getRunningServices( Integer.MAX_VALUE ) )
        {
            if( timestampServiceName.equals( service.service ) )
                return;
        }
        if( foreground )
        {
            AutoUploadService.enable();
            APP.startService( new Intent( OnetDiscApplication.getInstance(), TimestampService.class ) );
        }
    }

    /**
     * Override to fill the Intent that opens LoginActivity.
     */
    protected void prepareIntent( Intent intent )
    {
        // do nothing
    }

    public final void redirectToLogin()
    {
        // CLEAR_TOP removes activities above an existing LoginActivity. prepareIntent lets a
        // subclass add data before launch, and finish removes this screen.
        Intent intent = new Intent( this, LoginActivity.class )
                .setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        prepareIntent( intent );
        startActivity( intent );
        finish();
    }

    @Override
    public final void onStateChanged( int code )
    {
        // Only DISCONNECTED leads anywhere; every other code is ignored.
        if( code == ConnectionState.DISCONNECTED )
        {
            redirectToLogin();
        }
    }

    @Override
    public void onStart()
    {
        // Paired with reportActivityStop in onStop, so analytics sees each visible period.
        GoogleAnalytics.getInstance( this.getApplicationContext() ).reportActivityStart( this );
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        GoogleAnalytics.getInstance( this.getApplicationContext() ).reportActivityStop( this );
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = false;

        // Only the Up arrow is handled here; any other item is passed to super.
        switch( item.getItemId() )
        {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }

        if( !handled )
        {
            handled = super.onOptionsItemSelected( item );
        }

        return handled;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Acts only on RESULT_OK with non-null data, request code 2 and a data URI; super's
        // handling aside, any other result is ignored.
        if( resultCode == Activity.RESULT_OK )
        {
            if( data != null )
            {
                if( requestCode == 2 )
                {
                    if( data.getData() != null )
                    {
                        // KEY_IS_FILE defaults to true, so results without that extra go to
                        // FileDownloadTask.
                        if( data.getBooleanExtra( ContextMenuDialog.KEY_IS_FILE, true ) )
                        {
                            new FileDownloadTask().start( data );
                        }
                        else
                        {
                            new GroupDownloadTask().start( data );
                        }
                    }
                }
            }
        }
    }
}
