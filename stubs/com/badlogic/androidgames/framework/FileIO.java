// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

import java.io.IOException;
import java.io.InputStream;

public interface FileIO {
    InputStream readAsset(String fileName) throws IOException;

    /** Reads a file of the app's private files; throws IOException when it is absent. */
    InputStream readFile(String fileName) throws IOException;

    boolean deleteFile(String fileName);
}
