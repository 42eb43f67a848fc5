// Stand-in for the Facebook SDK's app events logger (an analytics service is not rebuilt): it
// sends nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }
}
