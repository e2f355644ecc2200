// Stand-in for the app's ad-service helper (Tapjoy connection). The ad service is not part of this
// build: each call only logs what would have been reported.
package com.dravotro.teenmail.ads;

import android.util.Log;

public class Tapjoy {

    private static final String TAG = "Tapjoy";

    /** Called when a new user has registered (the ad service's "registered" action). */
    public static void setConnectionTapjoyWhenRegister() {
        Log.i(TAG, "register action reported (ad service not present)");
    }
}
