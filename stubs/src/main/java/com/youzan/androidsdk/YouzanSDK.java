// Stand-in for the Youzan shop SDK's com.youzan.androidsdk.YouzanSDK (userLogout only): the stand-in keeps no shop session, so there is nothing to sign out of.
package com.youzan.androidsdk;

import android.content.Context;

public class YouzanSDK {
    /** Signs the shop's user out; the stand-in holds no shop session, so there is nothing to clear. */
    public static void userLogout(Context context) {
    }
}
