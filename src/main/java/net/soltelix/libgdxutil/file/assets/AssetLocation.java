/*
 * Parses location strings of the form "@key/path" into an asset type and a relative path, and
 * finds the matching file under a given root. Each AssetType holds a format mask whose number of
 * "%s" placeholders decides whether theme, language and resolution folders come before the path.
 * resolve reads the current and default style, language and screen sizes from DirectedGame on each
 * call. It tries every combination, most preferred first, and returns the first file that exists.
 * The key-to-type tables are static and filled once when the class loads.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;

import java.io.InvalidClassException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import net.soltelix.libgdxutil.game.DirectedGame;

public class AssetLocation {
    /**
     * Mask arguments always go in the order theme, language, resolution, path, so for Image
     * buildPath("t", "en", "720", "a.png") gives "t/en/images/720/a.png"; Puzzle takes only theme
     * and path, giving "t/puzzles/x".
     */
    public enum AssetType {
        Asset("%s"),
        BitmapFont("%s/%s/fonts/%s/%s"),
        Image("%s/%s/images/%s/%s"),
        Music("%s/%s/music/%s"),
        Pfx("%s/%s/pfx/%s"),
        Scene("%s/%s/scenes/%s"),
        Sound("%s/%s/sounds/%s"),
        Vector("%s/%s/vector/%s"),
        Puzzle("%s/puzzles/%s"),
        Strings("%s/%s/strings/%s");
        private final String locationMask;
        private final int maskArgCount;

        private final boolean needsTheme;
        private final boolean needsLang;
        private final boolean needsRes;

        AssetType(String locationMask){
            this.locationMask = locationMask;
            // number of "%s" placeholders in the mask
            this.maskArgCount = org.apache.commons.lang3.StringUtils.countMatches(locationMask, "%s");
            // The path is always the last placeholder, so the count alone sets the flags: 1 means
            // path only, 2 adds theme, 3 adds language, and 4 adds resolution.
            this.needsTheme = this.maskArgCount > 1;
            this.needsLang = this.maskArgCount > 2;
            this.needsRes = this.maskArgCount > 3;
        }

        public String buildPath(String... args){
            // Calling Music (three placeholders) with four arguments, for example, throws here
            // before any formatting is done.
            if (args.length != this.maskArgCount) {
                throw new InvalidParameterException("The number of arguments does NOT match the required by the mask.");
            }

            return String.format(this.locationMask, (Object[]) args);
        }

        public boolean needsLang() {
            return needsLang;
        }

        public boolean needsRes() {
            return needsRes;
        }

        public boolean needsTheme() {
            return needsTheme;
        }
    }

    private final static HashMap<String, AssetType> typesByKey = new HashMap<>();
    /**
     * This is the reverse of typesByKey. Each type has exactly one key, so inverting the table in
     * the static block loses nothing.
     */
    private final static HashMap<AssetType, String> keysByType = new HashMap<>();

    static {
        typesByKey.put("asset", AssetType.Asset);
        typesByKey.put("images", AssetType.Image);
        typesByKey.put("fonts", AssetType.BitmapFont);
        typesByKey.put("music", AssetType.Music);
        typesByKey.put("pfx", AssetType.Pfx);
        typesByKey.put("scenes", AssetType.Scene);
        typesByKey.put("sounds", AssetType.Sound);
        typesByKey.put("vector", AssetType.Vector);
        typesByKey.put("puzzles", AssetType.Puzzle);
        typesByKey.put("strings", AssetType.Strings);

        for (String key : typesByKey.keySet()) {
            keysByType.put(typesByKey.get(key), key);
        }
    }

    private final String locationStr;
    private final AssetType type;
    private final String path;

    public AssetLocation(String locationStr) throws InvalidClassException {
        if (!isValidLocation(locationStr)) {
            throw new InvalidClassException("Invalid locationStr: " + locationStr);
        }
        this.locationStr = locationStr;
        // Dropping the '@' and splitting with a limit of 2 keeps any later slashes in the path, so
        // "@images/ui/btn.png" gives key "images" and path "ui/btn.png". The regex check
        // guarantees a slash, so parts always has two entries.
        String[] parts = locationStr.substring(1).split("/", 2);
        // A key not in the table leaves type null, and resolve then finds nothing.
        this.type = typeForKey(parts[0]);
        this.path = parts[1];
    }

    /**
     * The device language comes first and the default comes second. When they are equal, only one
     * entry is returned so the same path is not probed twice.
     */
    private static String[] langChain() {
        return DirectedGame.getDeviceLanguage().equals(DirectedGame.getDefaultLanguage()) ?
                new String[]{DirectedGame.getDefaultLanguage()} :
                new String[]{DirectedGame.getDeviceLanguage(), DirectedGame.getDefaultLanguage()};
    }

    private static String[] themeChain() {
        return DirectedGame.getStyle().equals(DirectedGame.getDefaultStyle()) ?
                new String[]{DirectedGame.getDefaultStyle()} :
                new String[]{DirectedGame.getStyle(), DirectedGame.getDefaultStyle()};
    }

    private static AssetType typeForKey(String key) {
        return typesByKey.get(key);
    }

    // expected form: "@<type>/<path>"
    private static boolean isValidLocation(String location) {
        // The whole string must match: an '@', at least one character, a slash, then at least one
        // more character.
        return location.matches("^@.+/.+$");
    }

    public AssetType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    // tries the preferred theme, language and resolution first, then their fallbacks
    public FileHandle resolve(FileHandle root) {
        if (type == null) return null;
        if (type.needsTheme()) {
            String[] themeAndFallback = themeChain();
            if (type.needsLang()) {
                String[] langAndFallback = langChain();
                if (type.needsRes()) {
                    // Sizes are tried in the order getScreenSizes returns them.
                    Integer[] resAndFallback = DirectedGame.getScreenSizes();
                    // Theme is the outermost loop, so a file in the preferred theme with the
                    // default language wins over one in the default theme with the device
                    // language.
                    for (String t : themeAndFallback) {
                        for (String l : langAndFallback) {
                            for (Integer p : resAndFallback) {
                                FileHandle target = root.child(type.buildPath(t, l, p.toString(), path));

                                if (target.exists()) {
                                    return target;
                                }
                            }
                        }
                    }
                } else {
                    for (String t : themeAndFallback) {
                        for (String l : langAndFallback) {
                            FileHandle target = root.child(type.buildPath(t, l, path));
                            if (target.exists()) {
                                return target;
                            }
                        }
                    }
                }
            } else {
                for (String t : themeAndFallback) {
                    FileHandle target = root.child(type.buildPath(t, path));
                    if (target.exists()) {
                        return target;
                    }
                }
            }
        } else {
            // Asset's mask is a lone "%s", so the path is used as given under the root.
            FileHandle target = root.child(type.buildPath(path));
            if (target.exists()) {
                return target;
            }
        }

        // Reached when no candidate exists under this root, which lets callers move on to another
        // root.
        return null;
    }

    @Override
    public String toString() {
        // Returns the original string with its '@', so it can be handed to a resolver again.
        return locationStr;
    }
}
