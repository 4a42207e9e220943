/*
 * Asynchronous loader that reads Java properties in XML form from a file in the background and
 * returns them in loadSync. The properties field passes the object between the two phases and is
 * cleared after each handoff.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader<Properties, PropertiesLoader.PropertiesParameter> {
    /**
     * Non-static inner class, so an instance needs an enclosing PropertiesLoader.
     */
    public class PropertiesParameter extends com.badlogic.gdx.assets.AssetLoaderParameters<Properties> {
    }

    Properties properties;

    public PropertiesLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, FileHandle file, PropertiesParameter parameter) {
        return null;
    }

    @Override
    public void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file, PropertiesParameter parameter) {
        properties = null;

        properties = new Properties();
        // On a read failure the trace is printed and loadSync still returns the Properties object,
        // possibly empty.
        try {
            // loadFromXML expects the standard Java properties XML document and closes the stream
            // once it returns.
            properties.loadFromXML(file.read());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Properties loadSync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file, PropertiesParameter parameter) {
        Properties props = properties;
        // Clearing stops a later load from returning these properties.
        properties = null;
        return props;
    }
}
