// Stand-in for the Google Mobile Ads SDK, which is not served here: only the members the app calls. It
// loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
