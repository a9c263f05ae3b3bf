package pl.privozo.dysk.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import pl.privozo.dysk.R;

/**
 * Invisible host that asks for external storage write access and reports the answer through its
 * result code.
 */
public class TransparentPermissionActivity extends Activity
{

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_transparent_permission );

        // ask for write access to external storage if not granted yet
        if( android.support.v4.app.ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
        {
            android.support.v4.app.ActivityCompat.requestPermissions( this ,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
        }
        else
        {
            // Access is already granted: no request is made, and the caller gets its answer at once.
            setResult( RESULT_OK );
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions,
            int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // An empty grantResults, which happens when the request is interrupted, is treated as a
        // denial. requestCode is not checked.
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            // TODO maybe some reaction?
            setResult( RESULT_OK );
            finish();
        }
        else
        {
            setResult( RESULT_CANCELED );
            finish();
        }
    }
}
