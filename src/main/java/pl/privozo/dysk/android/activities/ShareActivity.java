/*
 * Takes text or files shared from other apps, lets the user pick a destination folder in a chooser
 * fragment, and hands the share on for upload. onCreate sorts the incoming intent into a looped
 * share, text with an optional subject, file streams, or an unsupported share, and keeps any text
 * in sharedContent. On the choose button, text goes to a FileNameDialog. Streams go to
 * ResolveSharedFilesTask, which turns URIs into local paths and queues them with UploadService.
 * When BaseActivity redirects to login, prepareIntent copies the share onto the login intent.
 */
package pl.privozo.dysk.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.notification.SimpleNotification;
import pl.privozo.dysk.android.main.ChooserFragment;
import pl.privozo.dysk.android.main.dialogs.FileNameDialog;
import pl.privozo.dysk.android.main.dialogs.ShareActionDialog;
import pl.privozo.dysk.android.main.download.ProgressTask;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.android.util.AppUtils;

public class ShareActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Built from two fixed numbers, so the string is the same on every run. onCreate treats an
     * extra whose key and value both equal this string as a share that came back from the app
     * itself.
     */
    public static final String SHARE_MARKER = new UUID( 45371820812970L, 6815223823038L ).toString();

    /**
     * Resolves the share intent's stream URIs to file paths and enqueues them; the ArrayList
     * returned by performRequest is the object that onSuccess casts back.
     */
    private static final class ResolveSharedFilesTask extends ProgressTask
    {
        /**
         * Destination folder from the chooser, passed along with the files to UploadService.
         */
        private final String target;

        @Override
        protected final Object performRequest( Object[] intents )
        {
            return extractFileUris( ( Intent[] ) intents );
        }

        @Override
        protected final void onSuccess( Object o )
        {
            ArrayList<String> selectedFiles = (ArrayList<String>) o;

            Bundle args = new Bundle();
            // An empty list means no stream was present or nothing resolved, so the user sees a
            // message and nothing is queued.
            if( selectedFiles.isEmpty() )
            {
                OnetDiscApplication.showMessage( R.string.unsupported_share );
            }
            else
            {
                args.putStringArrayList( "selected_files",
                        selectedFiles );
                UploadService.enqueueSharedBundle( args, target );
            }
        }

        ResolveSharedFilesTask( FragmentManager fragmentManager, String target )
        {
            super( fragmentManager );
            this.target = target;
        }

        /**
         * Reads only intents[0]. ACTION_SEND takes a single EXTRA_STREAM URI; any other action
         * reads a URI list, and a null or empty list gives an empty result. Unresolvable URIs add
         * nothing: three URIs with one inside app data give two paths and one notification.
         */
        private static ArrayList<String> extractFileUris( Intent...intents )
        {
            ArrayList<String> selectedFiles;

            Intent intent = intents[0];
            String action = intent.getAction();
            if( intent.hasExtra( Intent.EXTRA_STREAM ) )
            {
                if( Intent.ACTION_SEND.equals( action ) )
                {
                    selectedFiles = new ArrayList<>( 1 );
                    Uri path = intents[0].getParcelableExtra( Intent.EXTRA_STREAM );
                    addFilePath( selectedFiles, path );
                }
                else
                {
                    ArrayList<Uri> uris = intents[0].getParcelableArrayListExtra( Intent.EXTRA_STREAM );
                    selectedFiles = uris == null || uris.isEmpty() ? new ArrayList<String>( 0 ) : new ArrayList<String>( uris.size() );
                    if( uris != null )
                    {
                        for( Uri path : uris )
                        {
                            addFilePath( selectedFiles, path );
                        }
                    }
                }
            }
            else
            {
                selectedFiles = new ArrayList<String>( 0 );
            }
            return selectedFiles;
        }

        /**
         * Starts from the URI's own path and replaces it with the MediaStore DATA column when the
         * query returns a row that has that column. A path under the app's data directory is
         * refused. Any refusal or failure posts a notification instead of adding a path.
         */
        private static void addFilePath( List<String> selectedFiles, Uri path )
        {
            boolean securityException = false;
            if( path != null )
            {
                try
                {
                    String filePath = path.getPath();
                    Cursor cursor = OnetDiscApplication.getInstance().getContentResolver().query( path, PROJECTION, null, null, null );
                    if( cursor != null )
                    {
                        try
                        {
                            int idx = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                            if( cursor.moveToFirst() && idx >= 0 )
                            {
                                filePath = cursor.getString( idx );
                            }
                        }
                        finally
                        {
                            cursor.close();
                        }
                    }
                    // A null path falls through to the notification with the not-found text.
                    if( filePath != null )
                    {
                        if( isApplicationDataFile( filePath ) )
                        {
                            // no permission to read the shared uri
                            securityException = true;
                        }
                        else
                        {
                            selectedFiles.add( filePath );
                            return;
                        }
                    }
                }
                catch( SecurityException e )
                {
                    // no permission to read the shared uri
                    securityException = true;
                }
                catch ( IllegalStateException | IllegalArgumentException |
                        UnsupportedOperationException e )
                {
                    // ignore
                }
            }

            // notify if any file path couldn't be resolved
            SimpleNotification notification = new SimpleNotification();
            // The title uses the URI's last segment as the name, or a fixed fallback string when
            // there is no URI or no segment.
            String fileName = path != null ? path.getLastPathSegment() : null;
            if( fileName == null )
            {
                fileName = SimpleNotification.app.getString( R.string.not_resolved_file_name );
            }
            notification.builder.setContentText( SimpleNotification.app.getString( securityException ? R.string.upload_read_no_rights : R.string.upload_read_fnf ) )
                    .setContentTitle( SimpleNotification.app.getString( R.string.upload_file_failed_title, fileName ) )
                    .setTicker( SimpleNotification.app.getString( R.string.upload_file_failed_title, "" ) );
            SimpleNotification.notificationManager.notify( notification.notificationId, notification.builder.build() );
        }

        /**
         * Compares canonical forms, which resolve '..' and links, so a path that climbs back into
         * the data directory is still caught. The separator suffix stops a sibling directory whose
         * name merely starts with the data directory's name from matching. If either path cannot
         * be canonicalised, the file is treated as app data and refused.
         */
        private static boolean isApplicationDataFile( String filePath )
        {
            try
            {
                String dataDir = new File( OnetDiscApplication.getInstance().getApplicationInfo().dataDir ).getCanonicalPath();
                String canonical = new File( filePath ).getCanonicalPath();
                return canonical.equals( dataDir ) || canonical.startsWith( dataDir + File.separator );
            }
            catch( IOException e )
            {
                return true;
            }
        }
    }

    /**
     * Copies the action and all extras onto target. With clearSource the source loses both, so a
     * later pass over it finds no share to handle.
     */
    public static void copyIntent( Intent source, Intent target, boolean clearSource )
    {
        target.setAction( source.getAction() );
        target.putExtras( source );
        if( clearSource )
        {
            source.setAction( null );
            source.replaceExtras( new Bundle() );
        }
    }

    /**
     * Only the DATA column is requested; addFilePath reads it to get a file-system path.
     */
    static final String[] PROJECTION = { MediaStore.Images.ImageColumns.DATA };
    /**
     * Non-null only for text shares; onClick uses it to choose between the text dialog and file
     * resolution.
     */
    private String sharedContent;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Intent intent = getIntent();
        // Checked first, so a share the app sent to itself stops before any other handling.
        if( SHARE_MARKER.equals( intent.getStringExtra( SHARE_MARKER ) ) )
        {
            // looped share
            OnetDiscApplication.showMessage( R.string.looped_share );
            finish();
            return;
        }
        else if( intent.hasExtra( Intent.EXTRA_TEXT )
                || intent.hasExtra( Intent.EXTRA_SUBJECT ) )
        {
            // share text
            String text = intent.getStringExtra( Intent.EXTRA_TEXT );
            String subject = intent.getStringExtra( Intent.EXTRA_SUBJECT );
            // Missing text becomes empty, and a subject goes first on its own line. Subject Hi
            // with text x gives Hi, a newline, then x; a subject alone gives Hi followed by a
            // newline.
            if( text == null )
            {
                text = "";
            }
            if( subject != null )
            {
                text = subject + "\n" + text;
            }
            this.sharedContent = text;
        }
        else if( !intent.hasExtra( Intent.EXTRA_STREAM ) )
        {
            OnetDiscApplication.showMessage( R.string.unsupported_share );
            finish();
            return;
        }

        setContentView( R.layout.chooser );
        // When streaming is not allowed, a dialog offering external sharing is shown over the
        // chooser, and the activity keeps running.
        if( !AppUtils.isStreamingAllowed() )
        {
            ShareActionDialog.showExternalShare( getSupportFragmentManager() );
        }

        // Turns off the Up arrow that BaseActivity.onCreate enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled( false );

        Button positiveBtn = ( Button ) findViewById( R.id.yes_btn );
        Button negativeBtn = ( Button ) findViewById( R.id.no_btn );
        positiveBtn.setText( R.string.choose );
        negativeBtn.setText( R.string.cancel );
        positiveBtn.setOnClickListener( this );
        negativeBtn.setOnClickListener( this );
    }

    @Override
    public void onClick( View view )
    {
        if( view.getId() == R.id.yes_btn )
        {
            ChooserFragment chooser = ( ChooserFragment ) getSupportFragmentManager().findFragmentById( R.id.chooser_fragment );
            // Without a chooser fragment the click is ignored and the activity stays open.
            if( chooser == null )
            {
                return;
            }
            String target = chooser.getCurrentPath();

            if( this.sharedContent != null )
            {
                // share text
                Bundle args = new Bundle();
                args.putString( "extra.share.content", sharedContent );
                args.putStringArrayList( "selected_files",
                        new ArrayList<String>( 0 ) );
                FileNameDialog dialog = FileNameDialog.newInstance( args, target,
                        OnetDiscApplication.getInstance().getString( R.string.default_txt_share_name ) );
                dialog.show( getSupportFragmentManager(), null );
                // Returns without finishing, leaving the activity under the file name dialog.
                return;
            }
            else
            {
                // share files
                new ResolveSharedFilesTask( getSupportFragmentManager(), target )
                        .start( new Intent[]{ getIntent() } );
            }
        }
        // Reached after file resolution has started, or directly when the cancel button is
        // pressed.
        this.finish();
    }

    @Override
    protected final void prepareIntent( Intent intent )
    {
        // Copies without clearing, so this activity's own intent still holds the share.
        copyIntent( getIntent(), intent, false );
    }
}
