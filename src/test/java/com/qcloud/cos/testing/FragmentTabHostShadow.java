/*
 * Replaces the getTabWidget of Robolectric's TabHost shadow in every test that registers this
 * class, so the tab widget is looked up among the host's own descendant views.
 */
package com.qcloud.cos.testing;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks the tab widget up in the Activity's content, so a TabHost that a
 * fragment builds before its view is attached gets none; this one looks in the TabHost itself.
 */
@Implements(TabHost.class)
public class FragmentTabHostShadow extends ShadowTabHost {
    @RealObject
    private TabHost tabHost;

    @Implementation
    protected TabWidget getTabWidget() {
        // This returns null when no child of the host has the id android.R.id.tabs.
        return tabHost.findViewById(android.R.id.tabs);
    }
}
