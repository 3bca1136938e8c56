/*
 * Maps the active network to the engine's net-state constants. No network, or a connection not yet
 * up, counts as unreachable. Wi-Fi and Ethernet get their own values, and any other type, such as
 * mobile, counts as WWAN.
 */
package bf.cloud.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bf.cloud.android.modules.bfp2p.BfP2pGlobal;

/**
 * Network state as the P2P engine counts it: 0 none, 1 mobile, 2 wifi, 3 ethernet.
 */
public class BFYNetworkUtil {

    public static int detectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return BfP2pGlobal.BFP2P_NET_NOT_REACHABLE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return BfP2pGlobal.BFP2P_NET_WIFI_REACHABLE;
            case ConnectivityManager.TYPE_ETHERNET:
                return BfP2pGlobal.BFP2P_NET_ETHERNET_REACHABLE;
            default:
                // Bluetooth, VPN or any other connected type also lands here.
                return BfP2pGlobal.BFP2P_NET_WWAN_REACHABLE;
        }
    }
}
