/*
 * Loader the asset manager uses for EncryptedFilePuzzleProvider assets. The provider field is
 * shared between the background and the main-thread phase, so one instance carries one load's
 * result at a time.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.solvalin.ruletafree.control.puzzle.EncryptedFilePuzzleProvider;

/**
 * loadAsync parses the provider from the file's JSON, and loadSync hands it over.
 */
public class EncryptedPuzzleLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader<EncryptedFilePuzzleProvider, EncryptedPuzzleLoader.EncryptedPuzzleParameter> {
    public static class EncryptedPuzzleParameter extends com.badlogic.gdx.assets.AssetLoaderParameters<EncryptedFilePuzzleProvider> {}

    private EncryptedFilePuzzleProvider provider;

    public EncryptedPuzzleLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, FileHandle file, EncryptedPuzzleParameter parameter) {
        // Puzzle files declare no dependent assets.
        return null;
    }

    @Override
    public void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName,
                  FileHandle file, EncryptedPuzzleParameter parameter) {
        // Resetting first means that if fromJson throws, the field stays empty instead of holding
        // an earlier load's provider.
        provider = null;
        provider = EncryptedFilePuzzleProvider.fromJson(file);
    }

    @Override
    public EncryptedFilePuzzleProvider loadSync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file,
                                         EncryptedPuzzleParameter parameter) {
        EncryptedFilePuzzleProvider startProvider = provider;
        // Cleared after the handoff so the next puzzle load starts from nothing.
        provider = null;

        return startProvider;
    }
}
