package app;

import java.util.ArrayList;

import com.badlogic.gdx.files.FileHandle;

import app.about.MainMenuScreen;
import net.soltelix.libgdxutil.game.DirectedGame;
import services.AdsService;
import services.AdsStandIn;

/**
 * The libGDX game: ads, purchases and sharing go to the app store stand-in; it starts on the main
 * menu.
 */
public class WheelGame extends DirectedGame implements AdsService {
    public final AdsStandIn services = new AdsStandIn();

    @Override
    public void create() {
        super.create();
        setScreen(new MainMenuScreen());
    }

    @Override public void show() { services.show(); }
    @Override public void showAds() { services.showAds(); }
    @Override public void hideAds() { services.hideAds(); }
    @Override public void registerProduct(String productId) { services.registerProduct(productId); }
    @Override public void initialize() { services.initialize(); }
    @Override public void purchase(String productId) { services.purchase(productId); }
    @Override public ArrayList<String> getOwnedProducts() { return services.getOwnedProducts(); }
    @Override public String getAdsStatus() { return services.getAdsStatus(); }
    @Override public void shareText(String text, String url) { services.shareText(text, url); }
    @Override public void share(String subject, String message, FileHandle file) { services.share(subject, message, file); }
}
