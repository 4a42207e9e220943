/*
 * Resolver that maps an "@" location to one fixed path under a root for a single theme, language
 * and resolution. It does not check whether the file exists and tries no fallbacks.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;

import java.io.InvalidClassException;

import net.soltelix.libgdxutil.game.DirectedGame;

public class ThemedFileResolver implements com.badlogic.gdx.assets.loaders.FileHandleResolver {
    private final FileHandle root;
    private final String theme;
    private final String lang;
    private final Integer res;

    public ThemedFileResolver(FileHandle root) {
        // Style, language and screen width are read once here. Later changes in DirectedGame do
        // not reach this instance.
        this(root, DirectedGame.getStyle(), DirectedGame.getDeviceLanguage(), DirectedGame.getScreenWidth());
    }

    public ThemedFileResolver(FileHandle root, String theme, String lang, Integer res) {
        this.root = root;
        this.theme = theme;
        this.lang = lang;
        this.res = res;
    }

    @Override
    public FileHandle resolve(String fileName) {
        try {
            AssetLocation l = new AssetLocation(fileName);
            AssetLocation.AssetType t = l.getType();
            String p = l.getPath();

            // Same branching as the AssetType flags; "@images/a.png" with theme "t", language "en"
            // and res 720 gives root child "t/en/images/720/a.png".
            if (t.needsTheme()) {
                if (t.needsLang()) {
                    if (t.needsRes()) {
                        return root.child(t.buildPath(this.theme, this.lang, this.res.toString(), p));
                    } else {
                        return root.child(t.buildPath(this.theme, this.lang, p));
                    }
                } else {
                    return root.child(t.buildPath(this.theme, p));
                }
            } else {
                return root.child(t.buildPath(p));
            }
        } catch (InvalidClassException e) {
            // A malformed location becomes an unchecked exception here, whereas FallbackResolver
            // returns null in that case.
            throw new RuntimeException(e);
        }
    }
}
