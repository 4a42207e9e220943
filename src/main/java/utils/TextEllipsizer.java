package utils;

import java.util.HashMap;

import l0.b_2;
import l0.d_2;

/**
 * This class will ellipsize the Strings on demand.
 * It caches the resulting text, so calculations are not being re-made for the same combination of
 * string, font and bounds.
 */
public class TextEllipsizer {
    private final HashMap<String, String> cache = new HashMap<String, String>();

    private String ellipsize(b_2 font, String original, float bounds) {
        String text = original;
        d_2 ellipsized = new d_2(font, original);
        int i = text.length();
        while (ellipsized.d > bounds && i > 0) {
            i--;
            text = original.substring(0, i) + "...";
            ellipsized.g(font, text);
        }
        return text;
    }

    private String buildCacheKey(b_2 font, String original, float bounds) {
        return original + ":" + font.G().D().name() + ":" + bounds;
    }

    public String getEllipsized(b_2 font, String original, float bounds) {
        if (cache.containsKey(buildCacheKey(font, original, bounds))) {
            return cache.get(buildCacheKey(font, original, bounds));
        }

        String resultText = ellipsize(font, original, bounds);
        cache.put(buildCacheKey(font, original, bounds), resultText);
        return resultText;
    }
}
