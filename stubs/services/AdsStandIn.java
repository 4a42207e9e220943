package services;

import java.util.ArrayList;

import com.badlogic.gdx.files.FileHandle;

/**
 * Stand-in for the app store's ad, purchase and sharing services. Ads: none is shown. Purchases:
 * nothing is ever paid, so no product is owned unless a test calls setOwned. Sharing: what is
 * shared is printed on the standard output and kept in 'shared'.
 */
public class AdsStandIn implements AdsService {
    private final ArrayList<String> owned = new ArrayList<>();
    public final ArrayList<String> shared = new ArrayList<>();

    /** For tests only: marks a product as bought. */
    public void setOwned(String productId) {
        owned.add(productId);
    }

    @Override public void show() {}
    @Override public void showAds() {}
    @Override public void hideAds() {}
    @Override public void registerProduct(String productId) {}
    @Override public void initialize() {}

    @Override
    public void purchase(String productId) {
        System.out.println("Purchase of " + productId + " not paid (stand-in)");
    }

    @Override
    public ArrayList<String> getOwnedProducts() {
        return new ArrayList<>(owned);
    }

    @Override
    public String getAdsStatus() {
        return owned.contains("ads_removal") ? "removed" : "shown";
    }

    @Override
    public void shareText(String text, String url) {
        record("Shared text: " + text + " " + url);
    }

    @Override
    public void share(String subject, String message, FileHandle file) {
        record("Shared: " + subject + " | " + message + " | " + file.file().getAbsolutePath());
    }

    private void record(String line) {
        System.out.println(line);
        shared.add(line);
    }
}
