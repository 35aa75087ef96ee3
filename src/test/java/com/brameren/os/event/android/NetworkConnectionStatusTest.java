/*
 * Checks how NetworkConnectionStatus maps the active network, and for mobile networks the
 * telephony network type, to a NetworkConnectionType. typeFor installs a connected NetworkInfo of
 * the given type on the shadow ConnectivityManager, or none at all for a negative type. It then
 * sets the mobile type on the shadow TelephonyManager, forces one refresh and reads the resulting
 * type from a private field. The test then walks through no connection, ethernet, wifi, bluetooth
 * and four mobile generations.
 */
package com.brameren.os.event.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brameren.environment.android.AndroidContext;
import com.brameren.network.NetworkConnectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionStatusTest {
    private NetworkConnectionType typeFor(int networkType, int mobileType) {
        final Context context = RuntimeEnvironment.getApplication();
        AndroidContext.setContext(context);
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative networkType means no active network, which must map to NOT_CONNECTED.
        shadowOf(connectivityManager).setActiveNetworkInfo(networkType < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        // The mobile type is only asserted on for TYPE_MOBILE; the other cases pass 0.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(mobileType);
        final NetworkConnectionStatus status = new NetworkConnectionStatus(0);
        // refreshStatusNow runs the lookup at once, so the field is set before it is read.
        status.refreshStatusNow();
        // The field is read by name through reflection, so renaming it breaks this test at run
        // time rather than at compile time.
        return ReflectionHelpers.getField(status, "networkConnectionType_");
    }

    @Test
    public void mapsTheActiveNetworkToItsConnectionType() {
        assertEquals(NetworkConnectionType.NOT_CONNECTED, typeFor(-1, 0));
        assertEquals(NetworkConnectionType.WIRED, typeFor(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(NetworkConnectionType.WIFI, typeFor(ConnectivityManager.TYPE_WIFI, 0));
        // Bluetooth is counted as WIFI.
        assertEquals(NetworkConnectionType.WIFI, typeFor(ConnectivityManager.TYPE_BLUETOOTH, 0));
        assertEquals(NetworkConnectionType.CELLULAR_2G, typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(NetworkConnectionType.CELLULAR_3G, typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals(NetworkConnectionType.CELLULAR_4G, typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // An NR network, which the mapping does not place in a generation, comes out as
        // UNKNOWN_CELLULAR.
        assertEquals(NetworkConnectionType.UNKNOWN_CELLULAR, typeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
    }
}
