// Stand-in for OI File Manager's org.openintents.filemanager.util.FileUtils (not on Maven Central): getUri only.
package org.openintents.filemanager.util;

import android.net.Uri;

import java.io.File;

public class FileUtils {
    public static Uri getUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
