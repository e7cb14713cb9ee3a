package com.qcloud.cos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.tencent.cloud.tinkersupport.BrowserTinkerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cos.lib.icon.IconSetter;
import app.startup.core.StartupHook;

/** J1: the manifest Application starts COSBrowserApp through the hot-patch delegate and runs its init steps. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsBrowserApp() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof BrowserTinkerApplication);

        CosApplication app = CosApplication.getInstance();
        assertTrue(app instanceof COSBrowserApp);
        assertNotNull(app.getExecutors());
        assertNotNull(app.getMainHandler());
        assertNotNull(LaunchState.getInstance());
        assertSame(app, StartupHook.getApplication());
        assertEquals(R.mipmap.icon_browser, IconSetter.getIcon());
        assertNotNull(RepositoryProvider.getRepository().getRedDotManager().getInfoLiveData());
    }
}
