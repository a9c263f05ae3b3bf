package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * The obfuscated name FileBrowserFragment still uses for ImageHelper.
 */
public final class c_2 {

    public static void a(Fragment fragment, Context context) {
        ImageHelper.launchCamera(fragment, context);
    }

    public static File a(Context context) {
        return ImageHelper.getPendingImageFile(context);
    }
}
