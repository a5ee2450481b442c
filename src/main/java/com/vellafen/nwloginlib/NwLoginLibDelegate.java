package com.vellafen.nwloginlib;

public interface NwLoginLibDelegate
{
    /**
     * NwLoginLib passes valid as true only with NW_LOGIN_SUCCESS, and false with CANCELLED or
     * FAILED_UNKNOWN_ERROR. getValue gives 0, 1 or 2.
     */
    public enum NW_LOGIN_STATUS
    {
        NW_LOGIN_SUCCESS(0),
        NW_LOGIN_CANCELLED(1),
        NW_LOGIN_FAILED_UNKNOWN_ERROR(2);

        int value;

        public int getValue(){
            return value;
        }

        NW_LOGIN_STATUS(int value) {
            this.value = value;}
    };

    /**
     * Called when a login attempt for a service has finished
     * @param clientId - clientId of the object we are currently processing
     * @param valid - boolean which specifies if the object in queustion has a valid login session
     * @param errorCode - reason for validity test to fail
     */
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type clientId, boolean valid, NW_LOGIN_STATUS errorCode);
}
