/*
 * The entry Application for Tinker: it enables every patch type, names BrowserApplicationLike as
 * the delegate and TinkerLoader as the loader, and turns load verification off.
 */
package com.tencent.cloud.tinkersupport;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class BrowserTinkerApplication extends TinkerApplication {

    public BrowserTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.tencent.cloud.tinkersupport.BrowserApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
