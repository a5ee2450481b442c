package com.vellafen.nwsociallib.Facebook;

import android.app.Activity;

import com.vellafen.nwsociallib.NwGenericSocialManager;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;

/**
 * Social manager for Facebook. Until its calls are written every one of them answers false, the
 * base class's answer.
 */
public class NwFacebookSocialManager extends NwGenericSocialManager {

    public NwFacebookSocialManager(NwSocialLibDelegate delegate, Activity activity, boolean debugEnabled) {
        super(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, delegate);
    }
}
