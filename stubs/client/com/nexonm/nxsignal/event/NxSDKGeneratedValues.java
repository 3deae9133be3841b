// Stand-in for the MAP analytics SDK, which can't be had here (see README.md).
package com.nexonm.nxsignal.event;

import java.util.UUID;

/**
 * Stand-in for the MAP analytics SDK's generated device id: made once per process.
 */
public class NxSDKGeneratedValues {
    private static final NxSDKGeneratedValues instance = new NxSDKGeneratedValues();
    private final String uuid = UUID.randomUUID().toString();

    public static NxSDKGeneratedValues getInstance() {
        return instance;
    }

    public String getUUID() {
        return uuid;
    }
}
