// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework.impl;

import android.content.Context;

import com.badlogic.androidgames.framework.FileIO;

import java.io.IOException;
import java.io.InputStream;

/** Assets of the app and its private files. */
class AndroidFileIO implements FileIO {
    private final Context context;

    AndroidFileIO(Context context) {
        this.context = context;
    }

    @Override
    public InputStream readAsset(String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }

    @Override
    public InputStream readFile(String fileName) throws IOException {
        return context.openFileInput(fileName);
    }

    @Override
    public boolean deleteFile(String fileName) {
        return context.deleteFile(fileName);
    }
}
