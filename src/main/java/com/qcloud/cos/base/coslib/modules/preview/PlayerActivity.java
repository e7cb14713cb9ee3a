/*
 * Plays the media named by the launching intent's data URI in an ExoPlayer shown in a PlayerView,
 * under a toolbar that carries the object's file name and a more-options sheet for sharing the
 * local copy. onCreate builds and prepares the player through initPlayer, which relies on
 * playerView and dataSourceFactory already being set by initViews. Every media source reads
 * through a disk cache that getCache opens on demand and releasePlayer closes. The fields
 * playWhenReady, startWindow and startPosition carry the resume point: savePlaybackState fills
 * them, the instance-state bundle keeps them, and initPlayer seeks to them before preparing.
 */
package com.qcloud.cos.base.coslib.modules.preview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.FileShareUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

import app.common.base.lib.R;
import app.bucket.ComponentHolder;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.io.File;
import java.lang.reflect.Field;

public class PlayerActivity extends BaseActivity implements PlaybackPreparer {

  private PlayerView playerView;
  /**
   * Cache-backed factory that every media source factory in createMediaSource reads through; it is
   * rebuilt on each new intent because releasePlayer closes the cache it wraps.
   */
  private DataSource.Factory dataSourceFactory;
  private SimpleExoPlayer player;
  private SimpleToolbar toolbar;
    protected ImageView moreButton;
  /**
   * Source built from the current intent, kept so later calls to initPlayer can prepare it again;
   * cleared when the player is released.
   */
  private MediaSource mediaSource;
  /**
   * Resume point. startWindow equal to C.INDEX_UNSET means there is no saved position and
   * preparing starts from the default position.
   */
  private boolean playWhenReady;
  private int startWindow;
  private long startPosition;

  /**
   * Opened lazily by getCache and shared through dataSourceFactory; releasePlayer releases it and
   * sets it to null so the next getCache opens a new one.
   */
  private Cache cache;
  private DatabaseProvider databaseProvider;

  @Override
  protected int layoutId() {
    return R.layout.activity_player;
  }

  @Override
  protected void findViews() {
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    Intent intent = getIntent();
    // Built here, before onCreate calls initPlayer, because createMediaSource passes this factory
    // to every source factory.
    dataSourceFactory = createDataSourceFactory();

    playerView = findViewById(R.id.player_view);
    playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
    playerView.requestFocus();
    // The intent must carry a cosUri extra; if it is absent the title line below throws a
    // NullPointerException when it reads cosUri.key.
    COSUri cosUri = getIntent().getParcelableExtra("cosUri");
    toolbar = findViewById(R.id.player_toolbar);
    toolbar.setTitle(PathUtils.getFileName(cosUri.key));
    toolbar.setOnBackClickListener(this::goBack);

    moreButton = findViewById(R.id.player_more_options);
    moreButton.setOnClickListener((view) -> showMoreOptions(cosUri, view));

    // After recreation, the saved resume point is restored. On a fresh start it is reset to
    // autoplay from the default position.
    if (savedInstanceState != null) {
      playWhenReady = savedInstanceState.getBoolean("start_auto_play");
      startWindow = savedInstanceState.getInt("start_window");
      startPosition = savedInstanceState.getLong("start_position");
    } else {
      DefaultTrackSelector.ParametersBuilder trackSelectorParameters =
          new DefaultTrackSelector.ParametersBuilder(/* context= */ this);
        boolean tunneling =
                intent.getBooleanExtra("tunneling", false);
      trackSelectorParameters.build();

      resetPlaybackState();
    }
  }

  private void goBack() {
    onBackPressed();
  }

  private void showMoreOptions(COSUri cosUri, View anchor) {
      BottomSheetMenuFragment<COSUri> menuFragment = createMoreOptionsSheet(cosUri);
      DialogFragmentUtils
          .show(getSupportFragmentManager(), "fileMoreOptions", menuFragment);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate. initPlayer dereferences playerView and uses dataSourceFactory,
    // and initViews assigns both.
    initPlayer();
      TrackHelper.reportVideoPreviewPageView();
  }

  /**
   * Builds the player only once. Later calls, from a permission grant or a behind-live-window
   * error, reuse the existing player and only seek and prepare again. If no source can be built,
   * nothing is created or prepared.
   */
  private void initPlayer() {
    if (player == null) {
      Intent intent = getIntent();
      mediaSource = createMediaSourceFromIntent(intent);
      if (mediaSource == null) {
        return;
      }
      boolean preferExtensionDecoders =
          intent.getBooleanExtra("extension_decoders", false);
      RenderersFactory renderersFactory = buildRenderersFactory(
          preferExtensionDecoders);

      player =
          new SimpleExoPlayer.Builder(this, renderersFactory)
              .build();
      player.addListener(new PlayerEventListener());
      player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
      player.setPlayWhenReady(playWhenReady);

      playerView.setAspectRatioListener(new AspectRatioFrameLayout.AspectRatioListener() {
          @Override public void onAspectRatioUpdated(float targetAspectRatio,
                  float naturalAspectRatio,
                  boolean aspectRatioMismatch) {
              Log.i("xxx",targetAspectRatio+"");
          }
      });
        // Applies 8 dp left, right and bottom margins to the controller so the controls sit in
        // from the screen edges.
        setControllerMargins(playerView, (int) SizeUtils.dpToPx(this,8), (int) SizeUtils.dpToPx(this,8), (int) SizeUtils.dpToPx(this,8));
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
      playerView.setPlayer(player);
      playerView.setPlaybackPreparer(this);
        playerView.setControllerVisibilityListener(visibility -> {
        });
    }
    // With a saved point, for example window 0 at 12000 ms, the player seeks there and prepare
    // keeps that position because resetPosition is false. After a reset, startWindow is
    // C.INDEX_UNSET, so no seek happens and prepare resets to the default position.
    boolean haveStartPosition = startWindow != C.INDEX_UNSET;
    if (haveStartPosition) {
      player.seekTo(startWindow, startPosition);
    }
    player.prepare(mediaSource, !haveStartPosition, false);
  }
    /**
     * Only source errors qualify. The method walks the whole cause chain, so a
     * BehindLiveWindowException nested at any depth under the source exception is detected.
     */
    private static boolean isBehindLiveWindowError(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }
    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Releasing saves the old position, and the reset then discards it, so the new intent's media
    // starts fresh. setIntent makes initPlayer read the new data URI.
    releasePlayer();
    resetPlaybackState();
    setIntent(intent);
    dataSourceFactory = createDataSourceFactory();
    initPlayer();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  /**
   * Resuming restarts playback whatever playWhenReady held before the pause.
   */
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
  public void onPause() {
    super.onPause();
    if (playerView != null) {
      playerView.onPause();
    }
    if (player != null) {
      player.pause();
    }
  }

  /**
   * An empty result array, as when the request is interrupted, is ignored. Only the first grant is
   * checked: on a grant the player is prepared, and on a denial a toast is shown and the screen
   * closes.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (grantResults.length == 0) {
      return;
    }
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initPlayer();
    } else {
      showToast(R.string.storage_permission_denied);
      finish();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Refreshes the fields from the live player first, so the bundle gets the current position and
    // not the values from the last release.
    savePlaybackState();
    outState.putBoolean("start_auto_play", playWhenReady);
    outState.putInt("start_window", startWindow);
    outState.putLong("start_position", startPosition);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Let the player view handle the event first, then fall back to the default handling.
    return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  // PlaybackPreparer implementation

  @Override
  public void preparePlayback() {
    // Called by PlayerView from its retry control, and re-prepares the current source after a
    // failure.
    player.retry();
  }

    /**
     * Returns a new DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory createDataSourceFactory() {
        // The HTTP factory sits under DefaultDataSourceFactory, which also serves local and
        // content URIs. Calling getCache here opens the cache if it is not already open.
        return buildCacheDataSourceFactory(
            new DefaultDataSourceFactory(this,
                new DefaultHttpDataSourceFactory("COSBrowserAndroid")), getCache());
    }

    /**
     * Cached data is read through a FileDataSource. With a null write-sink factory the cache is
     * only read, so fetched data is not written into it. FLAG_IGNORE_CACHE_ON_ERROR falls back to
     * the upstream source when a cache read fails, and the last null leaves the event listener
     * unset.
     */
    protected static CacheDataSourceFactory buildCacheDataSourceFactory(
        DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
            cache,
            upstreamFactory,
            new FileDataSource.Factory(),
            /* cacheWriteDataSinkFactory= */ null,
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null);
    }

  /**
   * Saves the resume point before releasing, so onNewIntent can discard it and onSaveInstanceState
   * keeps whatever was last saved. The cache is released even when there is no player; SimpleCache
   * allows one instance per directory, so this lets getCache open the same folder again later.
   */
  private void releasePlayer() {
    if (player != null) {
      savePlaybackState();
      player.release();
      player = null;
      mediaSource = null;
    }
      if (cache != null) {
          cache.release();
          cache = null;
      }
  }

  /**
   * Fresh-start state: autoplay, with no window or position to seek to.
   */
  private void resetPlaybackState() {
        playWhenReady = true;
    startWindow = C.INDEX_UNSET;
    startPosition = C.TIME_UNSET;
  }

  private void savePlaybackState() {
    if (player != null) {
      playWhenReady = player.getPlayWhenReady();
      startWindow = player.getCurrentWindowIndex();
      // Content position is clamped at zero so an unknown or negative position is never saved as a
      // seek target.
      startPosition = Math.max(0, player.getContentPosition());
    }
  }

/**
 * Header shows the file name and last-modified value of the object. Only the share item is
 * handled, and it shares cosUri.localPath through the file-provider authority given here.
 */
protected BottomSheetMenuFragment<COSUri> createMoreOptionsSheet(COSUri cosUri) {
    BottomSheetMenuFragment<COSUri> menuFragment = new BottomSheetMenuFragment<>();
    menuFragment.setMenuRes(R.menu.menu_cloud_file_more_options);
    menuFragment.setHeaderUri(PathUtils.getFileName(cosUri.key), cosUri.lastModify, cosUri);
    menuFragment.setTag(cosUri);
    menuFragment.setListener(new BottomSheetMenuFragment.MenuListener<COSUri>() {
        @Override public void onItemSelected(View view, int menuId, COSUri tag) {
            if (menuId == R.id.menu_share) {
                FileShareUtils.shareFile(PlayerActivity.this, cosUri.localPath, "com.qcloud.cos.client.fileprovider");
            }
        }

        @Override public void onCancel(COSUri tag) {

        }
    });
  return menuFragment;
}

  private void showToast(int messageId) {
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    MessageUtils.showMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
  }

    /**
     * The content type comes from the URI, or from the extension when one is given. For example,
     * ".m3u8" selects HLS, ".mpd" selects DASH and a plain ".mp4" selects the progressive source.
     * Any other type code throws IllegalStateException.
     */
    private MediaSource createMediaSource(Uri uri, @Nullable String extension ,DrmSessionManager drmSessionManager) {
        int type = Util.inferContentType(uri, extension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

  private MediaSource createMediaSourceFromIntent(Intent intent) {
    if (intent == null) {
      return null;
    }
    MediaSource mediaSource;
    // The dummy DRM session manager means sources are built without DRM support.
    DrmSessionManager drmSessionManager = DrmSessionManager.getDummyDrmSessionManager();

      mediaSource = createMediaSource(intent.getData(),intent.getStringExtra("extension"),
          drmSessionManager);

    return mediaSource;
  }

  /**
   * Extension renderers are turned off, so only the built-in MediaCodec-based renderers are
   * created.
   */
  public RenderersFactory buildRenderersFactory(
      boolean preferExtensionDecoders) {
    @DefaultRenderersFactory.ExtensionRendererMode
    int extensionRendererMode =
        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;

    return new DefaultRenderersFactory(this)
        .setExtensionRendererMode(extensionRendererMode);
  }

  /**
   * Handles errors only. A behind-live-window error clears the resume point and calls initPlayer,
   * which, with the player still alive, just prepares again from the default position.
   */
  private class PlayerEventListener implements Player.EventListener {

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
      if (isBehindLiveWindowError(e)) {
        resetPlaybackState();
        initPlayer();
      }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
        TrackSelectionArray trackSelections) {
    }
  }

  /**
   * Decoder initialization failures get a specific message, and every other error gets the generic
   * one. The integer in the returned pair is always 0.
   */
  private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

    @Override
    public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
      String errorString = getString(R.string.error_generic);
      if (e.type == ExoPlaybackException.TYPE_RENDERER) {
        Exception cause = e.getRendererException();
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
          // Special case for decoder initialization failures.
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
              (MediaCodecRenderer.DecoderInitializationException) cause;
          // A null codecInfo means no decoder was chosen: the decoder query failed, a secure
          // decoder was required, or none exists for the MIME type. A non-null one means a decoder
          // was found but could not be instantiated.
          if (decoderInitializationException.codecInfo == null) {
            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
              errorString = getString(R.string.error_querying_decoders);
            } else if (decoderInitializationException.secureDecoderRequired) {
              errorString =
                  getString(R.string.error_no_secure_decoder,
                      decoderInitializationException.mimeType);
            } else {
              errorString =
                  getString(R.string.error_no_decoder,
                      decoderInitializationException.mimeType);
            }
          } else {
            errorString =
                getString(R.string.error_instantiating_decoder,
                    decoderInitializationException.codecInfo.name);
          }
        }
      }
      return Pair.create(0, errorString);
    }
  }
    /**
     * Synchronized on the activity so concurrent callers share one SimpleCache instance. The
     * NoOpCacheEvictor never evicts by size, and the database provider stores the cache index.
     */
    protected Cache getCache() {
        synchronized (PlayerActivity.this) {
            if (cache == null) {
                File cacheDir = new File(ComponentHolder.getInstance().getPaths().getVideoPath());
                cache =
                    new SimpleCache(cacheDir, new NoOpCacheEvictor(), getDatabaseProvider());
            }
            return cache;
        }
    }
    /**
     * Reads the private "controller" field by reflection and changes the margins on its existing
     * layout params. Any failure, such as a missing field or params that are not FrameLayout
     * params, is printed and otherwise ignored.
     */
    private void setControllerMargins(PlayerView playerView, int left, int right, int bottom) {
        // The controller view is not exposed by PlayerView, so it is read through reflection.
        Class<? extends PlayerView> clz = playerView.getClass();
        try {
            Field field = clz.getDeclaredField("controller");
            field.setAccessible(true);
            PlayerControlView controlView = (PlayerControlView) field.get(playerView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controlView.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            params.bottomMargin = bottom;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Created on first use and reused afterwards, so the cache index uses one database provider
     * per activity.
     */
    private DatabaseProvider getDatabaseProvider() {

        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }
}
