/*
 * Activity that shows the current HyprMX presentation on itself each time it resumes. When an
 * activity started from it returns, it passes the result to HyprMXHelper.processActivityResult,
 * and it finishes when the result code is 1 or 2.
 */
package com.fyber.mediation.hyprmx.rv;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;

/**
 * Auxiliary activity needed to show the HyprMX presentation to the user.
 */
public class HyprMXVideoActivity extends Activity {
    // ---------------------------------------------------------------------------------------------------------------
    private static final String TAG = HyprMXVideoActivity.class.getSimpleName();

    // ---------------------------------------------------------------------------------------------------------------
    @SuppressWarnings("javadoc")
    protected void onResume() {
        super.onResume();

        // This runs on every resume, not only the first, so coming back to this activity shows
        // whatever presentation the accessor chain returns at that moment.
        showPresentation();
    }

    @SuppressWarnings("javadoc")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        com.fyber.utils.a_2.b(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to HyprMX together with the object whose h() supplies the presentation
        // in showPresentation, before the result code decides whether to close.
        HyprMXHelper.processActivityResult(this, requestCode, resultCode, data,
                com.fyber.mediation.hyprmx.a.a_2.a().b().h());
        // Result codes 1 and 2 end the presentation
        if (resultCode == 1 ||
                resultCode == 2) {
            finish();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Shows the current {@link HyprMXPresentation}, if there is one.
     */
    private void showPresentation() {
        final HyprMXPresentation presentation = com.fyber.mediation.hyprmx.a.a_2.a().b().h().h();
        // With no presentation nothing is shown, and the activity is not finished here.
        if (presentation != null) {
            presentation.show(this);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
}
