/*
 * Numbers each login service so that its value can index the per-service activity and delegate
 * arrays, which are sized by the count entry.
 */
package com.vellafen.nwloginlib;

public class NwLoginLibConstants {

    public enum NwLoginServiceManager_Type
    {
        NW_LOGIN_SERVICE_TYPE_GAMECENTER(0),
        NW_LOGIN_SERVICE_TYPE_FACEBOOK(1),
        NW_LOGIN_SERVICE_TYPE_GOOGLE(2),
        NW_LOGIN_SERVICE_TYPE_CGS(3),
        NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE(4),
        /**
         * Equals the number of entries above it, so a new service must go above this entry and
         * raise this value.
         */
        NW_LOGIN_SERVICE_TYPE_COUNT(5);

        int value;
        private NwLoginServiceManager_Type(int value) {
            this.value = value;
        }

        public int GetValue() {
            return this.value;
        }
    }

}
