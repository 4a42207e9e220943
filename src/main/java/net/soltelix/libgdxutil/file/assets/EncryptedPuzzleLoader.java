package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.solvalin.ruletafree.control.puzzle.EncryptedFilePuzzleProvider;

/**
 * c parses the provider from the file's JSON, and d hands it over.
 */
public class EncryptedPuzzleLoader extends j0.b_2<EncryptedFilePuzzleProvider, EncryptedPuzzleLoader.EncryptedPuzzleParameter> {
    public static class EncryptedPuzzleParameter extends i0.c_2<EncryptedFilePuzzleProvider> {}

    private EncryptedFilePuzzleProvider provider;

    public EncryptedPuzzleLoader(j0.e_2 resolver) {
        super(resolver);
    }

    @Override
    public Array<i0.a_2> a(String fileName, FileHandle file, EncryptedPuzzleParameter parameter) {
        return null;
    }

    @Override
    public void c(i0.e_2 manager, String fileName,
                  FileHandle file, EncryptedPuzzleParameter parameter) {
        provider = null;
        provider = EncryptedFilePuzzleProvider.fromJson(file);
    }

    @Override
    public EncryptedFilePuzzleProvider d(i0.e_2 manager, String fileName, FileHandle file,
                                         EncryptedPuzzleParameter parameter) {
        // The field is cleared once handed over. Because it is shared, loads through one instance
        // must not overlap.
        EncryptedFilePuzzleProvider startProvider = provider;
        provider = null;

        return startProvider;
    }
}
