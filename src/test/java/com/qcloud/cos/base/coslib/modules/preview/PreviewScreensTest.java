package com.qcloud.cos.base.coslib.modules.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

import app.common.base.lib.R;

/** The preview screens the transfer list and the object list open for a stored object. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    private static COSUri object(String key, long size) {
        COSUri uri = new COSUri("ap-guangzhou", "docs-1250000000", key, null, "etag", null);
        uri.size = size;
        return uri;
    }

    private static Intent playIntent(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.setData(Uri.parse("https://docs-1250000000.local/" + key));
        intent.putExtra("cosUri", object(key, 2048));
        return intent;
    }

    @Test
    public void fileWithoutPreviewShowsNameAndSize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewOtherActivity.class);
        intent.putExtra("cosUri", object("docs/archive.bin", 1536));
        PreviewOtherActivity activity = Robolectric.buildActivity(PreviewOtherActivity.class, intent).setup().get();

        TextView info = activity.findViewById(R.id.file_info_textview);
        assertEquals(SizeUtils.formatFileSize(1536), info.getText().toString());
    }

    @Test
    public void videoPlaysAndANewIntentPlaysTheNewVideo() {
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, playIntent("movies/a.mp4")).setup();
        PlayerView view = controller.get().findViewById(R.id.player_view);
        SimpleExoPlayer first = (SimpleExoPlayer) view.getPlayer();
        assertNotNull(first);
        assertTrue(first.getPlayWhenReady());
        Press.click(controller.get().findViewById(R.id.player_more_options));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("fileMoreOptions"));

        controller.newIntent(playIntent("movies/b.mp4"));
        SimpleExoPlayer second = (SimpleExoPlayer) view.getPlayer();
        assertNotNull(second);
        assertNotSame(first, second);
    }

    /** J35: a thumbnail is fetched through the object's signed link, from the local server. */
    @Test
    public void glideLoadsObjectsThroughTheAppModule() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        LocalCloudServer.start(root, Collections.singletonMap("AKIDthumb", "thumb-secret"));
        try {
            LocalObjectStore store = LocalObjectStore.at(root);
            store.createBucket("docs-1250000000", "ap-guangzhou", "private", false);
            File data = store.newStagingFile();
            data.getParentFile().mkdirs();
            Files.write(data.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
            store.put("docs-1250000000", "photos/a.jpg", data, Collections.emptyMap());
            LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDthumb", "thumb-secret");
            File file = Executors.newSingleThreadExecutor().submit(() -> Glide.with(RuntimeEnvironment.getApplication())
                    .download(object("photos/a.jpg", 7)).submit(8, 8).get()).get();
            assertEquals("picture", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            LocalCloudServer.stop();
        }
    }
}
