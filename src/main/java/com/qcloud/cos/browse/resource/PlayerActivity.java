/*
 * Plays the audio or video Uri carried by the launching intent with ExoPlayer, reading it through
 * a disk cache under the app storage cache path. initViews builds the cache-backed data source
 * factory, the toolbar and the options menu, and restores or resets the resume state.
 * initializePlayer reads dataSourceFactory and playerView, which initViews sets, so it relies on
 * initViews having run first. The fields startAutoPlay, startWindow and startPosition are shared
 * state: savePlaybackPosition fills them from the live player, onSaveInstanceState stores them,
 * resetPlaybackPosition clears them, and initializePlayer uses them to seek before preparing.
 * releasePlayer frees both the player and the cache, and onDestroy and onNewIntent call it.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.qcloud.cos.browse.resource.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.ui.IPreviewActionListener;
import com.qcloud.cos.base.coslib.ui.PreviewOptions;
import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.service.BrowseServiceLocator;
import com.qcloud.cos.browse.resource.preview.helper.ResourceHelper;
import com.cloud.storage.app.core.AppStorageProvider;
import com.cloud.storage.app.core.report.AnalyticsHelper;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 音视频播放Activity
 */
public class PlayerActivity extends BaseActivity implements PlaybackPreparer {
    /**
     * Intent extra key for a boolean flag read in initViews when there is no saved state.
     */
    private final String tunnelingLabel ="tunneling";

    private SimpleToolbar toolbar;
    private ImageView moreButton;

    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackGroupArray lastTrackGroups;
    /**
     * Resume state. A startWindow of C.INDEX_UNSET means there is no resume position, and
     * initializePlayer then prepares from the default position; startPosition is in milliseconds.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;
    /**
     * Created lazily by getDownloadCache. releasePlayer releases it and sets it to null, so the
     * next getDownloadCache call opens a new SimpleCache on the same directory.
     */
    private Cache downloadCache;
    private DatabaseProvider databaseProvider;

    /**
     * Taken from BrowseServiceLocator in initViews; used by the download action in the options
     * menu.
     */
    ResourceHelper resourceHelper;

    /**
     * Returns null only for a null intent, and initializePlayer then returns without building a
     * player. The optional "extension" extra is a format hint for content type inference.
     */
    private MediaSource createMediaSource(Intent intent) {
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        String extension = intent.getStringExtra("extension");

        // With the dummy DRM session manager no DRM session is set up for any source type.
        DrmSessionManager drmSessionManager =
                  DrmSessionManager.getDummyDrmSessionManager();

        return createMediaSource(uri, extension, drmSessionManager);
    }

    /**
     * Util.inferContentType uses the extension hint when one is given and otherwise the Uri path;
     * for example a path ending in ".m3u8" gives TYPE_HLS and an HlsMediaSource, and ".mp4" gives
     * TYPE_OTHER and a ProgressiveMediaSource. Every branch shares dataSourceFactory, so every
     * type reads through the cache. An unknown type throws IllegalStateException, which propagates
     * out of initializePlayer.
     */
    private MediaSource createMediaSource(
            Uri uri, String extension, DrmSessionManager drmSessionManager) {
        int type = Util.inferContentType(uri, extension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                // progressive media
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Cache reads go through a FileDataSource. FLAG_IGNORE_CACHE_ON_ERROR makes a failed cache
     * read fall back to the upstream factory instead of failing playback. The null sink factory
     * means the cache is only read and not written.
     */
    protected static CacheDataSourceFactory createCacheDataSourceFactory(DataSource.Factory upstream, final Cache cache) {
        CacheDataSourceFactory factory = new CacheDataSourceFactory(cache, upstream, new FileDataSource.Factory(), null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
        return factory;
    }

    private void showToastResId(int resId) {
        String message = getString(resId);
        showToast(message);
    }

    // PlayerView keeps its controller in a private field, so its margins are set through reflection
    private void setControllerMargins(PlayerView playerView, int mLeftMargin, int mRightMargin, int mBottomMargin) {
        PlayerView view = playerView;

        Class<? extends PlayerView> aClass = view.getClass();
        // Any failure, such as a missing field, a failed cast or layout params that are not
        // FrameLayout params, is caught and printed, and the margins stay as they were.
        try {
            Field controller = aClass.getDeclaredField("controller");
            controller.setAccessible(true);
            PlayerControlView playerControlView = (PlayerControlView) controller.get(view);
            FrameLayout.LayoutParams params=
                    (FrameLayout.LayoutParams) playerControlView.getLayoutParams();
            // The existing params object is changed in place without setLayoutParams, so the
            // margins apply when the controller is next laid out.
            params.leftMargin = mLeftMargin;
            params.rightMargin = mRightMargin;
            params.bottomMargin = mBottomMargin;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开对象详情页面
     */
    private void openObjectDetail(COSUri cosUri) {
        // The COSUri travels as the parcelable "cosUri" extra with request code 1000; the empty
        // callback ignores any result.
        Intent intent = new Intent(this, ObjectDetailActivity.class);
        intent.putExtra("cosUri", cosUri);
        startActivityForResult(intent, 1000, result -> {
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Must exist before initializePlayer, because every media source is built from this
        // factory.
        dataSourceFactory = createDataSourceFactory();

        playerView = findViewById(R.id.player_view);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();
        // The "cosUri" extra is required: without it cosUri is null and reading cosUri.key for the
        // title throws.
        COSUri cosUri = getIntent().getParcelableExtra("cosUri");

        toolbar = findViewById(R.id.simpleToolbar);
        toolbar.setTitle(PathUtils.getFileName(cosUri.key));
        toolbar.setOnBackClickListener(this::onBackPressed);

        resourceHelper = BrowseServiceLocator.getInstance().getResourceHelper();
        // The options dialog gets the menu resource, the file name, the modification time, the Uri
        // and the action listener. All of these are captured here and reused each time the more
        // button opens it.
        PreviewOptions previewOptions = new PreviewOptions<>();
        previewOptions.addOption(R.menu.object_preview_options);
        previewOptions.setFileInfo(PathUtils.getFileName(cosUri.key), cosUri.lastModify, cosUri);
        previewOptions.setUri(cosUri);
        previewOptions.setListener(new IPreviewActionListener() {
            @Override
            public void onDeleteSuccess() {
                // The object is gone after a delete, so the player screen closes itself.
                showToast("已删除");
                PlayerActivity.this.finish();
            }

            @Override
            public void onRenameSuccess(String s) {
                // A rename only shows a toast; the toolbar title keeps the old file name.
                showToast("已重命名，请返回列表刷新文件名");
            }

            @Override
            public void onViewClick() {
                openObjectDetail(cosUri);
            }

            @Override
            public void onDownloadClick() {
                resourceHelper.downloadURI(cosUri);
            }
        });

        moreButton = (ImageView) findViewById(R.id.ivMore);
        moreButton.setOnClickListener(v -> {
            DialogFragmentUtils.show(getSupportFragmentManager(), "fileMoreOptions", previewOptions);
        });

        // Restores the three values written by onSaveInstanceState. On a fresh start,
        // resetPlaybackPosition sets autoplay on and clears the resume window and position.
        if (savedInstanceState != null) {
            startAutoPlay = savedInstanceState.getBoolean("start_auto_play");
            startWindow = savedInstanceState.getInt("start_window");
            startPosition = savedInstanceState.getLong("start_position");
        } else {
            DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(/* context= */ this);

            boolean tunneling = getIntent().getBooleanExtra(tunnelingLabel, false);
            if (tunneling) {
                trackSelectorParameters = builder.build();
            } else {
                trackSelectorParameters = builder.build();
            }
            resetPlaybackPosition();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.player_activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds and prepares the player right after the base setup. With a null intent
        // createMediaSource returns null and no player is made.
        initializePlayer();
        AnalyticsHelper.initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Release saves the old position, and the reset then discards it so the new intent's media
        // starts from its default position. The data source and player are then rebuilt from the
        // intent set below.
        releasePlayer();
        resetPlaybackPosition();
        setIntent(intent);
        dataSourceFactory = createDataSourceFactory();
        initializePlayer();
    }

    /**
     * Both the view and the player are paused. onResume calls play() unconditionally, so playback
     * restarts on every resume whatever startAutoPlay holds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        if (player != null) {
            player.pause();
        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored. Only the first
        // result is checked: a grant retries initializePlayer, and a denial shows a toast and
        // closes the screen.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToastResId(R.string.lack_storage_permission);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (player != null) {
            player.play();
        }
        if (playerView != null) {
            playerView.onResume();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes the three fields from the live player before they are written. With no player,
        // the last saved or reset values are written instead.
        savePlaybackPosition();
        outState.putBoolean("start_auto_play", startAutoPlay);
        outState.putInt("start_window", startWindow);
        outState.putLong("start_position", startPosition);
    }

    /**
     * Layers the sources: an HTTP factory with user agent "COSBrowserAndroid", wrapped by
     * DefaultDataSourceFactory so file, asset and content Uris also work, wrapped by the cache
     * factory. getDownloadCache recreates the cache if releasePlayer dropped it.
     */
    private DataSource.Factory createDataSourceFactory() {
        CacheDataSourceFactory httpDataSourceFactory = createCacheDataSourceFactory(
                new DefaultDataSourceFactory(this, new DefaultHttpDataSourceFactory("COSBrowserAndroid")), getDownloadCache());
        return httpDataSourceFactory;
    }



    /**
     * Created once and never cleared by releasePlayer, so each new SimpleCache reuses the same
     * database provider.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * The building block runs only while player is null. The seek-and-prepare part at the end runs
     * on every call, so calling this with a live player, as onPlayerError and
     * onRequestPermissionsResult can, re-prepares the same mediaSource.
     */
    private void initializePlayer() {
        if (player == null) {
            Intent intent = getIntent();
            mediaSource = createMediaSource(intent);
            if (mediaSource == null) {
                return;
            }
            boolean preferExtensionDecoders =
                    intent.getBooleanExtra("extension_decoders", false);
            RenderersFactory renderersFactory =
                    createRenderersFactory(preferExtensionDecoders);

            lastTrackGroups = null;
            SimpleExoPlayer.Builder playerBuilder =
                    new SimpleExoPlayer.Builder(/* context= */ this, renderersFactory);

            player = playerBuilder.build();

            player.addListener(new PlayerEventListener());
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            // After a reset startAutoPlay is true, so a fresh start plays at once; after a restore
            // it keeps the saved play or pause state.
            player.setPlayWhenReady(startAutoPlay);

            // Resizes the view once the video aspect ratio is known. On SDK_INT above 27 height is
            // forced to 0, so the guard returns and the view keeps its layout and the fixed-width
            // mode set below.
            playerView.setAspectRatioListener(new AspectRatioFrameLayout.AspectRatioListener() {
                @Override
                public void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch) {
                    int width = playerView.getWidth();
                    int height = Util.SDK_INT > 27 ? 0 : playerView.getHeight();

                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    // On a mismatch, height times the natural ratio becomes the new width when the
                    // target ratio is smaller, and the new height otherwise. For example, height
                    // 600, natural 1.5 and target 1.0 give a width of 900 and a height of 600.
                    if (aspectRatioMismatch) {
                        boolean needRotateWidth = targetAspectRatio < naturalAspectRatio;
                        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
                        int rotateSize = (int) (height * naturalAspectRatio);
                        if (needRotateWidth) {
                            width = rotateSize;
                        } else {
                            height = rotateSize;
                        }
                        lp.width = width;
                        lp.height = height;
                        playerView.setLayoutParams(lp);
                    } else {
                        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
                        lp.width = width;
                        lp.height = Util.SDK_INT > 27 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
                        playerView.setLayoutParams(lp);
                    }
                    // Once the view has its new bounds, fill mode stretches the video to them.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                }
            });

            // Inset the controller 8 dp from the left, right and bottom edges.
            setControllerMargins(playerView, (int) SizeUtils.dpToPx(this, 8), (int) SizeUtils.dpToPx(this, 8), (int) SizeUtils.dpToPx(this, 8));

            // Starting mode until the aspect ratio listener switches the view to fill.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            playerView.setPlayer(player);
            // The view's retry action calls preparePlayback, which calls player.retry().
            playerView.setPlaybackPreparer(this);
            // The toolbar shows and hides together with the playback controls.
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    if (visibility == View.VISIBLE) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.GONE);
                    }
                }
            });
        }
        // prepare's second argument resets the position only when there is no resume position. For
        // example, a restored window 0 at 42000 ms seeks there first and then prepares with
        // resetPosition false, so the seek is kept.
        boolean haveResumePosition = startWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(startWindow, startPosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);
    }

    /**
     * The position is saved before the player is released so that onSaveInstanceState can still
     * write it. SimpleCache allows only one instance per directory, so the cache is released and
     * cleared here, letting onNewIntent open a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            savePlaybackPosition();
            player.release();
            player = null;
            mediaSource = null;
        }
        if (downloadCache != null) {
            downloadCache.release();
            downloadCache = null;
        }
    }

    private void savePlaybackPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Clamped so that a negative position reading is saved as 0.
            startPosition = Math.max(0, player.getCurrentPosition());
        }
    }

    /**
     * Only errors of TYPE_SOURCE qualify. The loop walks the whole cause chain, so a source
     * exception that wraps an IOException, which in turn wraps a BehindLiveWindowException, still
     * returns true.
     */
    private static boolean isSourceError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    private void resetPlaybackPosition() {
        startAutoPlay = true;
        // C.INDEX_UNSET here makes initializePlayer skip the seek and prepare from the default
        // position.
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * PlayerView calls this from its retry control. It assumes a player exists, which holds while
     * the view is attached to one.
     */
    @Override
    public void preparePlayback() {
        player.retry();
    }



    public RenderersFactory createRenderersFactory(boolean preferExtensionDecoders) {
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
                // Extension renderers are turned off, so only the built-in decoders are used.
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        return renderersFactory;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view gets key events first so its controls can handle media keys; events it does not
        // consume go to the activity.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Synchronized lazy creation. The cache directory is the app storage cache path,
     * NoOpCacheEvictor never removes entries, and the database provider holds the cache index.
     */
    protected synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(AppStorageProvider.getInstance().getStorage().getCachePath());
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    /**
     * Handles only errors where playback fell behind a live window. Other errors are left to
     * PlayerView, which shows them through PlayerErrorMessageProvider.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isSourceError(e)){
                // The player still exists, so initializePlayer skips building and, with the
                // position cleared, prepares mediaSource again from its default position.
                resetPlaybackPosition();
                initializePlayer();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }


    /**
     * Returns a string containing a concise, human-readable description of the given error.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        /**
         * Starts from the generic message and refines it only for renderer errors caused by a
         * failed decoder initialization. With no codec info, the message is picked from, in order:
         * a failed decoder query, a required secure decoder (with the MIME type), or no decoder
         * for the MIME type. When codec info is present, the message names the codec that could
         * not be instantiated.
         */
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    MediaCodecInfo codecInfo = decoderInitializationException.codecInfo;
                    if (codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(
                                    R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(
                                    R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, codecInfo.name);
                    }
                }
            }
            // The first element of the pair is always 0, and the second is the chosen message.
            return Pair.create(0, errorString);
        }
    }


}
