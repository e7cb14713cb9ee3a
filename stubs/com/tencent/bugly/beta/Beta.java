// Stand-in for Bugly's Beta (upgrade and hot-patch SDK): the two calls the app makes; there is no patch service to join.
package com.tencent.bugly.beta;

import com.tencent.tinker.entry.ApplicationLike;

public class Beta {

    public static void installTinker(ApplicationLike applicationLike) {
    }

    public static void unInit() {
    }
}
