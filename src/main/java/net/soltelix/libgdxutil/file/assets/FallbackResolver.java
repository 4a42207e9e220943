/*
 * File resolver that searches several root folders in array order and returns the first file an
 * "@" location resolves to. Names without a leading '@' skip the search and become a FileHandle
 * for that exact path. Each request and its outcome is logged under TAG.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;

import java.io.InvalidClassException;

import net.soltelix.libgdxutil.game.DirectedGame;

public class FallbackResolver implements com.badlogic.gdx.assets.loaders.FileHandleResolver {
    /**
     * Log tag used for every message this resolver writes.
     */
    public static final String TAG = "net.soltelix.libgdxutil.file.assets.b";
    private final FileHandle[] resolvers;

    public FallbackResolver(FileHandle[] resolvers) {
        this.resolvers = resolvers;
    }

    // the fallback root is searched before the primary one
    public FallbackResolver(FileHandle primary, FileHandle fallback) {
        // A file present in both roots therefore resolves to the fallback copy.
        this(new FileHandle[]{fallback, primary});
    }

    private FileHandle resolveFirst(AssetLocation location) {
        // Array order is priority; each root gets the full theme, language and resolution search
        // before the next root is tried.
        for (FileHandle r : resolvers) {
            FileHandle target = location.resolve(r);

            if (target != null) {
                return target;
            }
        }
        return null;
    }

    @Override
    public FileHandle resolve(String fileName) {
        DirectedGame.getLogger().log(TAG, String.format("%s requested to be resolved", fileName));
        // Plain names are not parsed as AssetLocation at all.
        if (fileName.charAt(0) != '@') {
            return new FileHandle(fileName);
        }

        FileHandle candidate = null;
        try {
            candidate = resolveFirst(new AssetLocation(fileName));
            if (candidate == null) {
                DirectedGame.getLogger().log(TAG, String.format("Couldn't resolve %s", fileName));
            } else {
                DirectedGame.getLogger().log(TAG, String.format("%s resolved as %s", fileName, candidate.path()));
            }

        } catch (InvalidClassException e) {
            e.printStackTrace();
        }

        // Null when the name was malformed or no root holds a match.
        return candidate;
    }
}
