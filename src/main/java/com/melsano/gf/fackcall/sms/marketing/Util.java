/*
 * Wraps a Context to answer whether a network is connected and to show a long toast.
 */
package com.melsano.gf.fackcall.sms.marketing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Util {
    private final Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Tells whether the device has a connected network.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected,
        // instead of throwing.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void toast_long(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
