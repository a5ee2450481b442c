package com.vellafen.nwloginlib;

import java.util.ArrayList;

/**
 * Receives the outcome of NwLoginLib.requestReadPermissions.
 */
public interface FacebookPermissionsDelegate
{
    /**
     * @param grantedPermissions - the permissions this request granted, or null when it was denied or failed
     * @param operationCode - the code given with the request
     */
    public void didReceivePermissions(ArrayList<String> grantedPermissions, int operationCode);
}
