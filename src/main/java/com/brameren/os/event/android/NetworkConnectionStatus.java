/*
 * Tracks the device's active network type and reports each change to native code. The constructor
 * registers a Receiver for connectivity and Wi-Fi state broadcasts. Each such broadcast, and each
 * refreshStatusNow call, maps the current ConnectivityManager and TelephonyManager state to a
 * NetworkConnectionType through getCurrentType. updateNetworkConnectionTypeIfChanged stores the
 * result and calls the native networkConnectionTypeChanged only when the result differs from the
 * stored value, which starts as UNKNOWN.
 */
package com.brameren.os.event.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.environment.android.AndroidContext;
import com.brameren.network.NetworkConnectionType;

@SuppressWarnings("unused")
final class NetworkConnectionStatus extends JavaObject {
    private static final String TAG = NetworkConnectionStatus.class.getSimpleName();

    private final Receiver receiver_;

    /**
     * Last reported type, read and written only inside the synchronized block of
     * updateNetworkConnectionTypeIfChanged.
     */
    private NetworkConnectionType networkConnectionType_ = NetworkConnectionType.UNKNOWN;

    public NetworkConnectionStatus(long nativeObjectHandle) {
        super(nativeObjectHandle);
        receiver_ = new Receiver(AndroidContext.getContext());
    }

    /**
     * Reports the current type at once, without waiting for a broadcast; the native event fires
     * only if the type differs from the one last stored.
     */
    public final void refreshStatusNow() {
        updateNetworkConnectionTypeIfChanged(getCurrentType(AndroidContext.getContext()));
    }

    private final class Receiver extends BroadcastReceiver {
        public Receiver(Context context) {
            register(context);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Both registrations deliver to this one receiver, so the action check stops any other
            // intent from triggering a status update.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetworkConnectivityChanged(context);
            }
        }

        private final void register(Context context) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            context.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    private final NetworkConnectionType getCurrentType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // A null active network means there is no default network, and it is reported the same
            // way as a network that exists but is not connected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return NetworkConnectionType.NOT_CONNECTED;
            }

            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return NetworkConnectionType.WIRED;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return NetworkConnectionType.WIFI;
                case ConnectivityManager.TYPE_WIMAX:
                    return NetworkConnectionType.CELLULAR_4G;
                // Mobile networks are classed by radio generation; a radio type not listed below
                // leaves the inner switch without returning, falls through to default and ends as
                // UNKNOWN_CELLULAR.
                case ConnectivityManager.TYPE_MOBILE: {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) {
                        return NetworkConnectionType.UNKNOWN_CELLULAR;
                    }

                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NetworkConnectionType.CELLULAR_2G;

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return NetworkConnectionType.CELLULAR_3G;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NetworkConnectionType.CELLULAR_4G;

                    }
                }

                default:
                    // other connection types and unrecognized cellular types are reported as unknown cellular
                    break;
            }

            return NetworkConnectionType.UNKNOWN_CELLULAR;
        } catch (SecurityException e) {
            Logger.warn(TAG, "Permission to access network state appears to be missing. Add \"android.permission.ACCESS_NETWORK_STATE\" to app manifest");
            return NetworkConnectionType.UNKNOWN;
        }
    }

    private final void onNetworkConnectivityChanged(Context context) {
        updateNetworkConnectionTypeIfChanged(getCurrentType(context));
    }

    private final void updateNetworkConnectionTypeIfChanged(NetworkConnectionType networkConnectionType) {
        boolean shouldRaiseEvent = false;

        // The compare and the assignment happen under the lock, so when concurrent callers see the
        // same new type only one of them raises the event; the native call runs after the lock is
        // released.
        synchronized (this) {
            if (networkConnectionType != networkConnectionType_) {
                networkConnectionType_ = networkConnectionType;
                shouldRaiseEvent = true;
            }
        }

        if (shouldRaiseEvent) {
            networkConnectionTypeChanged(networkConnectionType);
        }
    }

    private final native void networkConnectionTypeChanged(NetworkConnectionType type);
}
