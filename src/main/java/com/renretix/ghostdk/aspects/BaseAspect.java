/*
 * Subclasses supply an SDK id; isSdkEnabled is true unless GhostDKConfiguration reports that id as
 * blocked.
 */
package com.renretix.ghostdk.aspects;

import com.renretix.ghostdk.GhostDKConfiguration;

public class BaseAspect {
    public String getSDKID() {
        return "";
    }

    public boolean isSdkEnabled() {
        return !GhostDKConfiguration.isSdkBlocked(getSDKID());
    }
}
