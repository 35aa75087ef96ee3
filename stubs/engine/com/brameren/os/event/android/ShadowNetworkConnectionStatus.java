/*
 * Engine stand-in: hands the device's network type over to the PCast that runs this NetworkConnectionStatus.
 */
package com.brameren.os.event.android;

import com.brameren.network.NetworkConnectionType;
import com.brameren.pcast.ShadowPCast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(NetworkConnectionStatus.class)
public class ShadowNetworkConnectionStatus {
    @RealObject
    private NetworkConnectionStatus realStatus;

    /** Starts the project's NetworkConnectionStatus for the PCast with this handle and queries the network now. */
    public static Object watch(long handle) {
        final NetworkConnectionStatus status = new NetworkConnectionStatus(handle);
        status.refreshStatusNow();
        return status;
    }

    @Implementation
    protected void networkConnectionTypeChanged(NetworkConnectionType type) {
        final long handle = ReflectionHelpers.callInstanceMethod(com.brameren.environment.JavaObject.class, realStatus, "getJavaPointer");
        ShadowPCast.networkConnectionTypeChanged(handle, type);
    }
}
