/*
 * Static helpers over java.io.File: a listing that walks subdirectories on request, an emptiness
 * check built on that listing, and relative paths written with forward slashes.
 */
package fileutil;

import java.io.File;
import java.util.ArrayList;

/**
 * Helpers for plain files and directories.
 */
public class FileUtil {
    /**
     * @return whether listFiles with the same flags finds nothing under dir
     */
    public static boolean isEmptyDirectory(File dir, boolean includeDirs, boolean recursive) {
        return !listFiles(dir, includeDirs, recursive).iterator().hasNext();
    }

    /**
     * @return the files in dir, also those in its subdirectories if recursive, and the directories
     * themselves if includeDirs
     */
    public static Iterable<File> listFiles(File dir, boolean includeDirs, boolean recursive) {
        ArrayList<File> found = new ArrayList<>();
        File[] children = dir.listFiles();
        // File.listFiles gives null when dir is not a directory or cannot be read, and that yields
        // an empty result.
        if (children == null) return found;
        for (File child : children) {
            if (child.isDirectory()) {
                if (includeDirs) found.add(child);
                if (recursive) {
                    // Listing is depth first; a directory's own entry comes before its contents
                    // when includeDirs is set.
                    for (File f : listFiles(child, includeDirs, true)) found.add(f);
                }
            } else {
                found.add(child);
            }
        }
        return found;
    }

    /**
     * @return path relative to base, with '/' separators
     */
    public static String relativePath(String path, String base) {
        // Relativizing "/a/b/c.txt" against "/a" gives "b/c.txt"; on Windows the backslash
        // separators become slashes.
        return new File(base).toPath().relativize(new File(path).toPath()).toString().replace(File.separatorChar, '/');
    }

    public static String relativePath(File file, File base) {
        return relativePath(file.getPath(), base.getPath());
    }
}
