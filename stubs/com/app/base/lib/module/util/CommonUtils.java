// Stand-in for the Flutter-side module's utilities: the activity-created hook does nothing.
package com.app.base.lib.module.util;

public class CommonUtils {

    public static void onActivityCreated() {
    }
}
