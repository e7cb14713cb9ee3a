/*
 * Holds, in one injected instance, the state of a pending share, move or copy action while the
 * user picks a destination folder. A share intent's URIs are parsed into selectedUris with
 * actionType 0 (upload), or setMoveAction and setCopyAction set 1 or 2. openFolderPickerFor then
 * opens either the upload confirmation screen or the folder browser, and dispatchAction runs the
 * action on the chosen endpoint and clears the state. Up to three recent destinations are kept in
 * recentItems for the confirmation screen. actionType -1 means no action, but a fresh instance
 * starts at 0 with no pending selection.
 */
package com.qcloud.cos.browse.resource;

import com.qcloud.cos.browse.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.event.BatchAction;
import com.qcloud.cos.browse.event.EventBus;
import com.qcloud.cos.browse.util.IntentUtils;

import app.cos.lib.core.BrowserEndpoint;
import app.track.event.TrackHelper;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 处理来自应用间分享的文件
 */
@Singleton
public class SharedFileHandler {

  private List<Uri> selectedUris;
  private boolean hasPendingSelection;
  private int actionType;
  private Intent pendingIntent;
  private LinkedList<BrowserEndpoint> recentItems = new LinkedList<>();

  @Inject
  public SharedFileHandler() {}

  /**
   * One-shot flag: when set, the next openFolderPickerFor opens the folder browser instead of the
   * confirmation screen, and clears the flag.
   */
  private boolean folderPickPending = false;

  /**
   * Always returns three slots, filled with new copies of the recent endpoints in
   * most-recent-first order and null where unused, so prepareUpload can put all three extras
   * without checks.
   */
  private BrowserEndpoint[] copyRecentItems() {
    BrowserEndpoint[] recentsCopy = new BrowserEndpoint[3];
    if (recentItems != null) {
      for (int index = 0; index < recentItems.size() && index < recentsCopy.length; index++) {
        BrowserEndpoint item = recentItems.get(index);
        recentsCopy[index] = new BrowserEndpoint(item.region, item.bucket, item.prefix);
      }
    }
    return recentsCopy;
  }

  /**
   * Never returns null: a null intent or an unmatched action gives an empty list. UPLOAD takes
   * both the multiple-stream URIs and the data URI, so one intent can contribute several entries.
   */
  private List<Uri> parseIntentUris(Intent intent) {
    List<Uri> collectedUris = new LinkedList<>();
    if (intent != null) {
      String action = intent.getAction();

      if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && intent.getData() != null) {
        collectedUris.add(intent.getData());
      }

      if (Intent.ACTION_SEND.equalsIgnoreCase(action)) {
        collectedUris.add(IntentUtils.getSendUri(intent));
      }

      if (Intent.ACTION_SEND_MULTIPLE.equalsIgnoreCase(action)) {
        collectedUris.addAll(IntentUtils.getSendMultipleUris(intent));
      }

      if ("android.intent.action.UPLOAD".equalsIgnoreCase(action)) {
        collectedUris.addAll(IntentUtils.getSendMultipleUris(intent));
        if (intent.getData() != null) {
          collectedUris.add(intent.getData());
        }
      }
    }
    return collectedUris;
  }

  private void prepareUpload(Activity anchor, String region, String bucket, String prefix) {
    // Does nothing without a selection. The first URI stands for the batch, with the count and
    // total size sent alongside.
    if (selectedUris != null && !selectedUris.isEmpty()) {
      Uri primaryUri = selectedUris.get(0);
      int fileCount = selectedUris.size();
      long totalBytes = getTotalFileSize(anchor);
      BrowserEndpoint[] recentEntries = copyRecentItems();
      Intent intent = new Intent(anchor, ConfirmDefaultUploadPathActivity.class);
      intent.putExtra("fileUri", primaryUri.toString());
      intent.putExtra("fileCount", fileCount);
      intent.putExtra("uploadFilesSize", SizeUtils.formatFileSize(totalBytes));
      intent.putExtra("browserEndpoint1", recentEntries[0]);
      intent.putExtra("browserEndpoint2", recentEntries[1]);
      intent.putExtra("browserEndpoint3", recentEntries[2]);
      intent.putExtra("chooseRegion", region);
      intent.putExtra("chooseBucket", bucket);
      intent.putExtra("choosePrefix", prefix);
      // The caller's onActivityResult must handle request code 20001.
      anchor.startActivityForResult(intent, 20001);
    }
  }

  /**
   * Sizes come from file descriptors opened through the content resolver. A URI that cannot be
   * opened, or that gives no descriptor, counts as zero.
   */
  private long getTotalFileSize(Context context) {
    if (selectedUris == null || selectedUris.isEmpty()) {
      return 0;
    }
    long totalSize = 0;
    for (Uri uri : selectedUris) {
      try {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        long currentSize = descriptor != null ? descriptor.getStatSize() : 0;
        totalSize += currentSize;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return totalSize;
  }

  /**
   * Moves an existing equal endpoint to the front instead of duplicating it, and keeps at most
   * three. For [A,B,C], adding D gives [D,A,B], while adding B gives [B,A,C].
   */
  public void addRecentItem(BrowserEndpoint item) {
    if (item != null) {
      recentItems.remove(item);
      if (recentItems.size() >= 3) {
        recentItems.removeLast();
      }
      recentItems.addFirst(item);
    }
  }

  /**
   * Only move and copy are cancelled through the event bus and reset to -1. An upload keeps
   * actionType 0 but loses its URIs and pending flag, so dispatchAction then ignores it.
   */
  public void reset() {
    selectedUris = null;
    hasPendingSelection = false;
    if (actionType == 1 || actionType == 2) {
      actionType = -1;
      EventBus.getInstance().post(BatchAction.cancel());
    }
  }

  public void clearPendingIntent() {
    pendingIntent = null;
  }

  /**
   * Returns the intent only when its action is none of the four share actions that parseIntentUris
   * handles; otherwise returns null.
   */
  public Intent extractNonShareIntent(Intent source) {
    if (source == null) {
      return null;
    }
    String action = source.getAction();
    if (!Intent.ACTION_VIEW.equalsIgnoreCase(action)
        && !Intent.ACTION_SEND.equalsIgnoreCase(action)
        && !Intent.ACTION_SEND_MULTIPLE.equalsIgnoreCase(action)
        && !"android.intent.action.UPLOAD".equalsIgnoreCase(action)) {
      return source;
    } else {
      return null;
    }
  }

  /**
   * An index past the end of the recent list yields null, which dispatchAction ignores.
   */
  public void onRecentItemSelected(int index, COSObjectDetail detail) {
    BrowserEndpoint selected = recentItems.size() > index ? recentItems.get(index) : null;
    dispatchAction(selected, detail);
  }

  /**
   * Runs only with a pending selection, an action set and a non-null endpoint. Move and copy post
   * a fresh copy of the endpoint. Afterwards the endpoint joins the recent list and the state is
   * cleared, so a second call does nothing until a new action is set.
   */
  public void dispatchAction(BrowserEndpoint selectedEndpoint, COSObjectDetail detail) {
    if (hasPendingSelection && actionType != -1 && selectedEndpoint != null) {
      if (actionType == 0 && selectedUris != null && !selectedUris.isEmpty()) {
        AppComponentHolder.get().uploader().upload(selectedEndpoint, selectedUris, detail);
      }
      if (actionType == 1) {
        EventBus.getInstance().post(BatchAction.moveConfirm(
            new BrowserEndpoint(selectedEndpoint.getRegion(), selectedEndpoint.getBucket(),
                selectedEndpoint.getPrefix())));
      }
      if (actionType == 2) {
        EventBus.getInstance().post(BatchAction.copyConfirm(
            new BrowserEndpoint(selectedEndpoint.getRegion(), selectedEndpoint.getBucket(),
                selectedEndpoint.getPrefix())));
      }
      addRecentItem(selectedEndpoint);
      selectedUris = null;
      hasPendingSelection = false;
      actionType = -1;
    }
  }

  public void setFolderPickPending() {
    folderPickPending = true;
  }

  /**
   * Parses pendingIntent again on each call; a null pendingIntent gives false.
   */
  public boolean hasPendingUris() {
    return getPendingUris().size() > 0;
  }

  public List<Uri> getPendingUris() {
    return parseIntentUris(pendingIntent);
  }

  public void setCopyAction() {
    hasPendingSelection = true;
    actionType = 2;
  }

  public void setMoveAction() {
    hasPendingSelection = true;
    actionType = 1;
  }

  /**
   * A null intent leaves the state untouched, and an intent without URIs replaces selectedUris
   * with an empty list but does not mark a selection pending.
   */
  public void setSelectionFromIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    selectedUris = parseIntentUris(intent);
    if (selectedUris != null && !selectedUris.isEmpty()) {
      hasPendingSelection = true;
      actionType = 0;
    }
  }

  /**
   * An intent without URIs is ignored, and any earlier pending intent is kept.
   */
  public void setPendingIntent(Intent intent) {
    List<Uri> uris = parseIntentUris(intent);
    if (uris.size() > 0) {
      pendingIntent = intent;
    }
  }

  public void startFolderBrowser(Activity anchor, String region, String bucket, String prefix) {
    Intent intent = new Intent(anchor, BrowserFolderActivity.class);
    intent.putExtra("chooseRegion", region);
    intent.putExtra("chooseBucket", bucket);
    intent.putExtra("choosePrefix", prefix);
    // The default label comes from the default resources. An upload with URIs switches to a label
    // formatted with the file count.
    String confirmText = CosApplication.getInstance().getDefaultResources()
        .getString(R.string.folderPickerConfirm);
    if (actionType == 0 && selectedUris != null && !selectedUris.isEmpty()) {
      confirmText = CosApplication.getInstance()
          .getResources()
          .getString(R.string.folderPickerConfirmWithCount, selectedUris.size());
    }
    intent.putExtra("confirm", confirmText);
    // This request code differs from the 20001 used by prepareUpload, so a caller can tell the
    // folder browser's result from the confirmation screen's.
    anchor.startActivityForResult(intent, 20000);
  }

  public void openFolderPicker(Activity anchor) {
    openFolderPickerFor(anchor, null, null, null);
  }

  public void openFolderPickerFor(Activity anchor, String region, String bucket, String prefix) {
    // Does nothing unless an action is pending. The tap is tracked only on the confirmation-screen
    // path.
    if (hasPendingSelection && actionType != -1) {
      if (!folderPickPending) {
        TrackHelper.reportUploadShareClick();
        prepareUpload(anchor, region, bucket, prefix);
      } else {
        folderPickPending = false;
        startFolderBrowser(anchor, region, bucket, prefix);
      }
    }
  }
}
