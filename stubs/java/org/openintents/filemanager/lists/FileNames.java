// Stand-in for the customised OI File Manager's file-name helpers (not on Maven Central; their real names are
// unknown): the file-name cleaner and the making of a new local file that clashes with no other.
package org.openintents.filemanager.lists;

import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class FileNames {
    /** The name with each character that a file name can't hold replaced by '_'. */
    public static String sanitize(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /** A file in dir named name, or "name (n).ext" when that exists. */
    public static File unique(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }

    /**
     * Makes an empty file of that name in dir for size bytes; with unique, under another name when the name
     * is taken, else the existing file is reused. The disk's free space (StatFs) must hold size bytes.
     */
    public static File createUnique(File dir, String name, long size, boolean unique)
            throws InsufficientSpaceException, CannotCreateFileException {
        if (new StatFs(dir.getPath()).getAvailableBytes() < size) {
            throw new InsufficientSpaceException(dir + " has no room for " + size + " bytes");
        }
        File file = unique ? unique(dir, name) : new File(dir, name);
        try {
            if (file.createNewFile() || (!unique && file.isFile())) {
                return file;
            }
        } catch (IOException e) {
            throw new CannotCreateFileException(file.getPath(), e);
        }
        throw new CannotCreateFileException(file.getPath(), null);
    }

    public static class InsufficientSpaceException extends Exception {
        InsufficientSpaceException(String message) {
            super(message);
        }
    }

    public static class CannotCreateFileException extends Exception {
        CannotCreateFileException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
