/*
 * Null-tolerant file helpers: an existence check, and a recursive delete that empties a folder
 * before removing it.
 */
package com.raltator.jobnowchina.video;

import java.io.File;

/**
 * File helpers that accept null.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /** Deletes a file, or a folder with everything in it; true if nothing is left. */
    public static boolean delete(File file) {
        // A null or missing file counts as already deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles() returns null on an I/O error, in which case the folder's own delete
            // below simply fails.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; if any child remains, the folder delete fails and
                    // the method returns false.
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
