// Stand-in for the Flurry analytics SDK (an analytics service is not rebuilt): it records nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onPageView() {
    }

    public static void onEndSession(Context context) {
    }
}
