package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.services.UploadService;

/**
 * A mail app opens an appdrive://open/attachment/ link with a saved attachment; the app uploads
 * it, makes its public link and hands that back through RootsActivity to the mail app's mailapp:// address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeepLinkTest extends AppDriver {

    /**
     * Each link segment is URL-encoded, so the path's slashes stay inside one segment and its
     * space becomes a plus.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "utf-8");
    }

    @Test
    public void attachmentLinkUploadsTheFileAndHandsItsPublicLinkBackToTheMailApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants read access to shared storage in the shadow application, so the attachment file
        // can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mainScreen("ewa@example.com", "secret12");
        // Drains the services queued by logging in before the link arrives.
        runServices();
        // the mail app: it saved the attachment and takes the link back at mailapp://
        File attachment = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "invoice 7.pdf");
        attachment.getParentFile().mkdirs();
        Files.write(attachment.toPath(), "%PDF invoice".getBytes(StandardCharsets.UTF_8));
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
        IntentFilter mailLinks = new IntentFilter(Intent.ACTION_VIEW);
        mailLinks.addCategory(Intent.CATEGORY_DEFAULT);
        mailLinks.addDataScheme("mailapp");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailLinks);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appdrive://open/attachment/"
                + enc(attachment.getPath()) + "/" + enc("msg-17") + "/" + enc("acc-3")));
        // The link is the launching intent of MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mail_attachment_upload), ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        // nothing is sent before the user says yes; the dialog's button uploads it and closes the app
        runServices(UploadService.class);
        // Running the upload service before confirming must leave nothing on the user's disk.
        assertFalse(new File(disk("ewa@example.com"), "invoice 7.pdf").exists());
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runServices(UploadService.class);

        assertEquals("%PDF invoice", new String(Files.readAllBytes(new File(disk("ewa@example.com"), "invoice 7.pdf").toPath()), StandardCharsets.UTF_8));
        // Fetches the finished notification by its id.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102030);
        assertNotNull(done);
        Intent roots = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(RootsActivity.class.getName(), roots.getComponent().getClassName());
        RootsActivity handOver = Robolectric.buildActivity(RootsActivity.class, roots).setup().get();

        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail", back.getPackage());
        String[] parts = back.getDataString().substring("mailapp://open/attachment/".length()).split("/");
        assertEquals("msg-17", parts[1]);
        assertEquals("acc-3", parts[2]);
        // The first segment is URL-encoded Base64 of the public link, so it is URL-decoded first
        // and Base64-decoded second.
        String publicLink = new String(Base64.decode(URLDecoder.decode(parts[0], "utf-8"), Base64.DEFAULT), StandardCharsets.UTF_8);
        // Cutting off the public_link_url prefix leaves the link id, the key into
        // links.properties.
        String linkId = publicLink.substring(app.getString(R.string.public_link_url).length());
        Properties links = new Properties();
        try (FileInputStream in = new FileInputStream(new File(data, "links.properties"))) {
            links.load(in);
        }
        // valueOf turns a missing key into the text null, which then shows in the assertion
        // message.
        String linked = String.valueOf(links.getProperty(linkId));
        assertTrue(linked, linked.contains("/Sky Moje Dokumenty/invoice 7.pdf"));

        // the app closes; RootsActivity closes itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        assertTrue(handOver.isFinishing());
    }
}
