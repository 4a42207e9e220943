/*
 * Asynchronous asset loader that reads a file as text and builds a VersionMeta from its JSON in
 * loadAsync, then hands it over in loadSync. The config field carries the result between the two
 * phases, so each instance handles one load at a time.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class ConfigLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader<app.cache.CacheVersionMigrator.VersionMeta, ConfigLoader.ConfigParameter> {
    /**
     * This is a non-static inner class, so an instance can only be created through an enclosing
     * loader.
     */
    public class ConfigParameter extends com.badlogic.gdx.assets.AssetLoaderParameters<app.cache.CacheVersionMigrator.VersionMeta> {
    }

    app.cache.CacheVersionMigrator.VersionMeta config;

    public ConfigLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, FileHandle file, ConfigParameter parameter) {
        // Null tells the asset manager that this asset has no dependencies.
        return null;
    }

    @Override
    public void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file, ConfigParameter parameter) {
        config = new app.cache.CacheVersionMigrator.VersionMeta().fromJson(file.readString());
    }

    @Override
    public app.cache.CacheVersionMigrator.VersionMeta loadSync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file, ConfigParameter parameter) {
        app.cache.CacheVersionMigrator.VersionMeta vm = config;
        // Clearing the field keeps a later load from getting this result.
        config = null;
        return vm;
    }
}
