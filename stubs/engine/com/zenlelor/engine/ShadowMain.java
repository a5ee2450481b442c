// Part of the engine stand-in: with this shadow main is instrumented, so its loading of the engine
// library does nothing under Robolectric.
package com.zenlelor.engine;

import com.zenlelor.namcoworks.main;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(main.class)
public class ShadowMain extends ShadowActivity {
}
