// Stand-in for the ironSource mobileCore ad SDK (an ad service is not rebuilt): it shows no ads.
package com.ironsource.mobilcore;

import android.content.Context;

public class MobileCore {
    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { OFFERWALL }

    public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }
}
