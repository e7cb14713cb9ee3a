// Stand-in for AgentWeb's AgentWebPermissions (WebView wrapper library): the permission groups web actions need.
package com.just.agentweb;

import android.Manifest;

public class AgentWebPermissions {
    public static final String[] STORAGE = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
