/*
 * Drives the share screen the way Android would for another app's send intent. Each test signs a
 * user in on Wi-Fi and creates an Inbox folder on the user's server disk. It builds ShareActivity
 * from a send intent, taps the Inbox row and the confirm button, then keeps running the started
 * services until the file appears in that folder. Helpers come from UploadTest (runUploads,
 * localFile, clickRow, dialog, read, onWifi) and AppDriver (mainScreen, disk, waitFor). inbox must
 * run before shareScreen so the folder exists when the share screen loads its list.
 */
package pl.privozo.dysk.android.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;
import static pl.privozo.dysk.android.services.UploadTest.*;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.main.dialogs.FileNameDialog;

/**
 * What another app shares through Android's share sheet (one file, several files, text) is
 * uploaded into the folder chosen on the app's share screen, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareActivityTest extends AppDriver {

    @Before
    public void loggedInOnWifi() throws Exception {
        // The storage permission lets the app read the files shared by Uri, and Wi-Fi spares the
        // question the app asks before uploading elsewhere, so no extra dialog follows the confirm
        // button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        onWifi();
    }

    /** The share screen that Android opens for the other app's intent, once the folder list is there. */
    static ShareActivity shareScreen(Intent share) throws Exception {
        // The intent carries only an action, a type and extras; pointing it at ShareActivity makes
        // the built activity receive what another app would send.
        share.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // setup() takes the activity through create, start and resume; runUploads then runs what
        // it started and drains the main looper, so the folder rows exist before clickRow looks
        // for them.
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        runUploads();
        return screen;
    }

    /** Runs the app's work until the server holds the file. */
    static void waitForUpload(final File file) throws Exception {
        // Each round runs newly started services and idles the looper, because one upload step can
        // start the next; the loop ends once the file exists on the server disk.
        waitFor(() -> {
            runUploads();
            return file.exists();
        });
    }

    /** A user with a folder "Inbox" on the server. */
    static File inbox(String email) throws Exception {
        mainScreen(email, "secret12");
        // The folder is made straight on the server disk, and runUploads lets the app's refresh
        // see it before any screen lists folders.
        File inbox = new File(disk(email), "Inbox");
        inbox.mkdirs();
        runUploads();
        return inbox;
    }

    @Test
    public void oneSharedFileLandsInTheChosenFolder() throws Exception {
        File inbox = inbox("ada@example.com");
        File report = localFile("Download/report.pdf", "the report");

        // A single file arrives as one Uri in EXTRA_STREAM with ACTION_SEND; the uploaded file is
        // expected to keep the local file's name, report.pdf.
        ShareActivity share = shareScreen(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report)));
        clickRow(share, "Inbox");
        share.findViewById(R.id.yes_btn).performClick();
        waitForUpload(new File(inbox, "report.pdf"));

        assertEquals("the report", read(new File(inbox, "report.pdf")));
    }

    @Test
    public void twoSharedFilesLandInTheChosenFolder() throws Exception {
        File inbox = inbox("bea@example.com");
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(localFile("DCIM/one.jpg", "one")));
        files.add(Uri.fromFile(localFile("DCIM/two.jpg", "two")));

        // ACTION_SEND_MULTIPLE carries a list of Uris; only two.jpg is waited for, so the check on
        // one.jpg relies on it having landed by the time two.jpg has.
        ShareActivity share = shareScreen(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        clickRow(share, "Inbox");
        share.findViewById(R.id.yes_btn).performClick();
        waitForUpload(new File(inbox, "two.jpg"));

        assertEquals("one", read(new File(inbox, "one.jpg")));
        assertEquals("two", read(new File(inbox, "two.jpg")));
    }

    @Test
    public void sharedTextIsSavedUnderTheGivenNameInTheChosenFolder() throws Exception {
        File inbox = inbox("cela@example.com");

        // Text has no file, so after confirming, the app asks for a name; the saved content is
        // expected to be the subject, a newline and the text, "Shopping\nbread, milk".
        ShareActivity share = shareScreen(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Shopping").putExtra(Intent.EXTRA_TEXT, "bread, milk"));
        clickRow(share, "Inbox");
        share.findViewById(R.id.yes_btn).performClick();
        // dialog idles the main looper first, so the name dialog shown by the confirm click is
        // found.
        FileNameDialog name = (FileNameDialog) dialog(share, FileNameDialog.class);
        ((EditText) name.getDialog().findViewById(R.id.name_et)).setText("list.txt");
        name.getDialog().findViewById(R.id.yes_btn).performClick();
        waitForUpload(new File(inbox, "list.txt"));

        assertEquals("Shopping\nbread, milk", read(new File(inbox, "list.txt")));
    }
}
