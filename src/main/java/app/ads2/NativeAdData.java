/*
 * Deprecated interface that adds custom assets, media content, and click and impression flags to
 * NativeAdBase.
 */
package app.ads2;

import java.util.Map;

@Deprecated
public interface NativeAdData extends NativeAdBase {
    @Deprecated
    z1.e_2 getAdChoicesInfo();
    
    Map getCustomAssets();
    
    l2.d_2 getMediaContent();
    
    boolean isCustomClickEnabled();
    
    boolean isOverridingImpressionRecording();
}
