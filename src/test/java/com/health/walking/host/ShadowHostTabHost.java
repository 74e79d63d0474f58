package com.health.walking.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow adds tab indicators to the TabHost instead of
 * its TabWidget. These shadows implement nothing, so TabHost's real code runs, as on a device.
 */
@Implements(TabHost.class)
public class ShadowHostTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowHostTabSpec {
	}
}
