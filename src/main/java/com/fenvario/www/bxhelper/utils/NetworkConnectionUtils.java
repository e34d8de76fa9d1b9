/*
 * Reports whether the active network is connected, using ConnectivityManager. Having no active
 * network counts as disconnected, and isNetworkConnected simply returns isConnected.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionUtils {

    public static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context ctx) {
        return isConnected(ctx);
    }
}
