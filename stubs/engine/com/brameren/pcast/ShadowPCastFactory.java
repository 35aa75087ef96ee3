/*
 * Engine stand-in: creates PCast and PCastAdmin instances as the native factory does.
 */
package com.brameren.pcast;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCastFactory.class)
public class ShadowPCastFactory {
    @Implementation
    protected static PCast createPCast() {
        return createPCast(null);
    }

    @Implementation
    protected static PCast createPCast(String serviceEndpoints) {
        final PCast pcast = EnginePlatform.create(PCast.class);
        ShadowPCast.of(pcast).serviceEndpoints = serviceEndpoints;
        return pcast;
    }

    @Implementation
    protected static PCastAdmin createPCastAdmin() {
        return createPCastAdmin(null);
    }

    @Implementation
    protected static PCastAdmin createPCastAdmin(String serviceEndpoints) {
        final PCastAdmin pcast = EnginePlatform.create(PCastAdmin.class);
        ShadowPCast.of(pcast).serviceEndpoints = serviceEndpoints;
        return pcast;
    }
}
