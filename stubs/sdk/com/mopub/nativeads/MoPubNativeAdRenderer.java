// Stand-in for the MoPub ad SDK's native ad renderer: it renders nothing, as no ad ever loads.
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {
    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
    }
}
