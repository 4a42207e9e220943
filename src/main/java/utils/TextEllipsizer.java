package utils;

import java.util.HashMap;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * This class will ellipsize the Strings on demand.
 * It caches the resulting text, so calculations are not being re-made for the same combination of
 * string, font and bounds.
 */
public class TextEllipsizer {
    private final HashMap<String, String> cache = new HashMap<String, String>();

    private String ellipsize(BitmapFont font, String original, float bounds) {
        String text = original;
        GlyphLayout ellipsized = new GlyphLayout(font, original);
        int i = text.length();
        while (ellipsized.width > bounds && i > 0) {
            i--;
            text = original.substring(0, i) + "...";
            ellipsized.setText(font, text);
        }
        return text;
    }

    private String buildCacheKey(BitmapFont font, String original, float bounds) {
        return original + ":" + font.getData().getFontFile().name() + ":" + bounds;
    }

    public String getEllipsized(BitmapFont font, String original, float bounds) {
        if (cache.containsKey(buildCacheKey(font, original, bounds))) {
            return cache.get(buildCacheKey(font, original, bounds));
        }

        String resultText = ellipsize(font, original, bounds);
        cache.put(buildCacheKey(font, original, bounds), resultText);
        return resultText;
    }
}
