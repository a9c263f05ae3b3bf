// Stand-in for the customised OI File Manager's helper giving the default local download folder (not on
// Maven Central; its real name is unknown): the device's public Download folder, made when missing.
package org.openintents.filemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadDirs {
    public static File get(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
