/*
 * Declares ads, purchase and sharing calls, plus static lookups that check or cast the
 * DirectedGame singleton.
 */
package services;

import java.util.ArrayList;

import com.badlogic.gdx.files.FileHandle;

import net.soltelix.libgdxutil.game.DirectedGame;

/**
 * Ads, purchases and sharing, as the game offers them. The running game implements it; the static
 * methods reach it through the game singleton.
 */
public interface AdsService {

    static boolean isAvailable() {
        // False also when no game instance exists, since instanceof on null is false.
        return DirectedGame.getInstance() instanceof AdsService;
    }

    static boolean isSharingAvailable() {
        return isAvailable();
    }

    static AdsService getContentSharer() {
        // The cast throws ClassCastException when the game does not implement this interface, so
        // callers check isAvailable first; a null instance comes back as null.
        return (AdsService) DirectedGame.getInstance();
    }

    static AdsService getSharingService() {
        // The same lookup as getContentSharer.
        return (AdsService) DirectedGame.getInstance();
    }

    void show();

    void showAds();

    void hideAds();

    void registerProduct(String productId);

    void initialize();

    void purchase(String productId);

    /** The products owned, or null while that is not known. */
    ArrayList<String> getOwnedProducts();

    String getAdsStatus();

    void shareText(String text, String url);

    void share(String subject, String message, FileHandle file);
}
