/*
 * Abstract holder for the parts of a native ad: text fields, icon and images, price, store, star
 * rating, a video controller, flags and an extras Bundle, with final getters and setters.
 * Subclasses must implement trackViews. The hooks cancelUnconfirmedClick, recordImpression and
 * untrackView do nothing by default, and the video time and duration report zero. Media view,
 * aspect ratio and click override have no setter, so a subclass supplies them only by overriding
 * their non-final getters.
 */
package app.ads2;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

public abstract class NativeAdContent {
    /**
     * No setter exists for this field, and its getter is final.
     */
    private View adChoicesView;
    private String advertiser;
    private String body;
    private String callToAction;
    private Bundle extras;
    private String headline;
    private z1.d_2 icon;
    private List images;
    private boolean overrideClickHandling;
    private boolean overrideImages;
    private boolean hasVideoContent;
    private float mediaContentAspectRatio;
    private View mediaView;
    private Object nativeObject;
    private String price;
    /**
     * Boxed, so getStarRating returns null until a rating is set.
     */
    private Double starRating;
    private String store;
    private w1.v_2 videoController;
    
    public NativeAdContent() {
        // Created here and never replaced, so getExtras returns the same non-null Bundle for the
        // life of the object.
        this.extras = new Bundle();
    }
    
    public final View getAdChoicesView() {
        return this.adChoicesView;
    }
    
    public final String getAdvertiser() {
        return this.advertiser;
    }
    
    public final String getBody() {
        return this.body;
    }
    
    public final String getCallToAction() {
        return this.callToAction;
    }
    
    /**
     * No-op by default; subclasses override it when they need it.
     */
    public void cancelUnconfirmedClick() {
    }
    
    public final Bundle getExtras() {
        return this.extras;
    }
    
    public final String getHeadline() {
        return this.headline;
    }
    
    public final boolean getHasVideoContent() {
        return this.hasVideoContent;
    }
    
    public final z1.d_2 getIcon() {
        return this.icon;
    }
    
    /**
     * The field is a raw List, so this return is an unchecked conversion to List<z1.d_2>.
     */
    public final List<z1.d_2> getImages() {
        return this.images;
    }
    
    public float getMediaContentAspectRatio() {
        return this.mediaContentAspectRatio;
    }
    
    public View getMediaView() {
        return this.mediaView;
    }
    
    public final Object getNativeObject() {
        return this.nativeObject;
    }
    
    public boolean getOverrideClickHandling() {
        return this.overrideClickHandling;
    }
    
    public final boolean getOverrideImages() {
        return this.overrideImages;
    }
    
    public final String getPrice() {
        return this.price;
    }
    
    public final Double getStarRating() {
        return this.starRating;
    }
    
    public final String getStore() {
        return this.store;
    }
    
    public final w1.v_2 getVideoController() {
        return this.videoController;
    }
    
    /**
     * Returns 0 unless a subclass overrides it; the same holds for getVideoDuration.
     */
    public float getVideoCurrentTime() {
        return 0.0f;
    }
    
    public float getVideoDuration() {
        return 0.0f;
    }
    
    public void recordImpression(final View view) {
    }
    
    public final void setAdvertiser(final String advertiser) {
        this.advertiser = advertiser;
    }
    
    public final void setBody(final String body) {
        this.body = body;
    }
    
    public final void setCallToAction(final String callToAction) {
        this.callToAction = callToAction;
    }
    
    public final void setHeadline(final String headline) {
        this.headline = headline;
    }
    
    public final void setHasVideoContent(final boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }
    
    public final void setIcon(final z1.d_2 icon) {
        this.icon = icon;
    }
    
    /**
     * Stores the caller's list itself, so later changes to that list show through getImages.
     */
    public final void setImages(final List<z1.d_2> images) {
        this.images = images;
    }
    
    public final void setNativeObject(final Object nativeObject) {
        this.nativeObject = nativeObject;
    }
    
    public final void setOverrideImages(final boolean overrideImages) {
        this.overrideImages = overrideImages;
    }
    
    public final void setPrice(final String price) {
        this.price = price;
    }
    
    public final void setStarRating(final Double starRating) {
        this.starRating = starRating;
    }
    
    public final void setStore(final String store) {
        this.store = store;
    }
    
    public final void setVideoController(final w1.v_2 videoController) {
        this.videoController = videoController;
    }
    
    /**
     * Takes a View and two maps of names to Views; every concrete subclass must implement it.
     */
    public abstract void trackViews(final View p0, final Map<String, View> p1, final Map<String, View> p2);
    
    public void untrackView(final View view) {
    }
}
