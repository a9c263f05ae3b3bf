/*
 * launchCamera and getPendingImageFile work as a pair. launchCamera picks a new file under the
 * public pictures folder, records its path in a private preferences file and asks a camera app to
 * write there. getPendingImageFile, called later, reads and removes that record and returns the
 * file only if it holds data.
 */
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Camera helper: the camera writes each photo to a new file in the pictures folder. The file's path
 * is kept in preferences until the photo is taken back, so a photo taken while the app's process
 * was gone is still found on the next resume.
 */
public final class ImageHelper {

    private static final String KEY_PENDING = "pending_image_file";

    private ImageHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        // The preferences file is named after this class, so it is separate from the app's other
        // settings.
        return context.getSharedPreferences(ImageHelper.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Starts the camera for the fragment's result with request code 6. Throws
     * ActivityNotFoundException when no camera app is there, and IllegalStateException when the
     * pictures folder cannot be created.
     */
    public static void launchCamera(Fragment fragment, Context context) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // isDirectory is checked first, so mkdirs runs only when the folder is absent; mkdirs also
        // returns false when a plain file has that name.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        // The name comes from the current time in ms, e.g. IMG_1000.jpg at 1000 ms.
        final File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        prefs(context).edit().putString(KEY_PENDING, photo.getPath()).apply();
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), 6);
    }

    /**
     * Returns the photo the camera wrote, once, and forgets it; null when no photo is pending or
     * the camera left the file missing or empty.
     */
    public static File getPendingImageFile(Context context) {
        final String path = prefs(context).getString(KEY_PENDING, null);
        if (path == null) {
            return null;
        }
        // The record is removed before the file is checked, so a missing or empty photo is
        // forgotten too, and a second call returns null.
        prefs(context).edit().remove(KEY_PENDING).apply();
        final File photo = new File(path);
        // File.length gives 0 for a file that does not exist, so one test covers both cases.
        return photo.length() > 0 ? photo : null;
    }
}
