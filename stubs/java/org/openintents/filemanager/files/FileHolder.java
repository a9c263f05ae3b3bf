// Stand-in for OI File Manager's org.openintents.filemanager.files.FileHolder (not on Maven Central):
// one file of the picker's list with its MIME type and the icon shown for it.
package org.openintents.filemanager.files;

import android.graphics.drawable.Drawable;

import java.io.File;

public class FileHolder {
    private final File mFile;
    private final String mMimeType;
    private Drawable mIcon;

    public FileHolder(File file, String mimeType) {
        mFile = file;
        mMimeType = mimeType;
    }

    public File getFile() {
        return mFile;
    }

    public String getName() {
        return mFile.getName();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
}
