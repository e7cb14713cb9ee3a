/*
 * Keeps cached MediaStore listings of photos and videos and queries them again only after a change
 * has been seen. The image and video observers both record the change time and notify one
 * ChangeListener. load() later compares that time with the per-type load times to decide which
 * lists to rebuild, then emits copies.
 */
package com.qcloud.cos.backup.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.qcloud.cos.backup.media.observer.store.ChangeCallback;
import com.qcloud.cos.backup.media.observer.store.ChangeDispatcher;
import com.qcloud.cos.backup.media.observer.store.ImageObserver;
import com.qcloud.cos.backup.media.observer.store.VideoObserver;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFile;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * <p>
 * 相册文件增、删自动感知，并查询最新的相册数据，同时对变化进行回调的通知。
 */
public class AlbumLoader {

  /**
   * Cached query results. A list is replaced, not mutated, when its type is queried again.
   */
  private List<AlbumFile> photos = new ArrayList<>();

  private List<AlbumFile> videos = new ArrayList<>();

  private ChangeDispatcher videoObserver;

  private ChangeDispatcher imageObserver;

  private Context context;

  private ChangeListener changeListener;

  /**
   * Time of the latest observed change, or of the first load if no change has been seen. It acts
   * as the version stamp for both caches.
   */
  private long lastChangeTime;

  /**
   * Change time that the most recent query round was based on. A later lastChangeTime means the
   * caches are stale.
   */
  private long lastLoadTime;

  /**
   * Change time at which each list was last queried. This lets a type skipped in an earlier load
   * be refreshed when it is requested later, even if lastLoadTime is current.
   */
  private long photosLoadTime;

  private long videosLoadTime;
  public AlbumLoader(Context context) {
    this.context = context;
    this.videoObserver = new VideoObserver(context);
    this.imageObserver = new ImageObserver(context);
    // The listener is only told that something changed. It must call load() to get the new lists.
    videoObserver.addCallback(new ChangeCallback() {
      @Override
      public void onChanged(boolean selfChange, Uri uri) {
        lastChangeTime = currentTime();
        notifyChanged();
      }
    });
    imageObserver.addCallback(new ChangeCallback() {
      @Override
      public void onChanged(boolean selfChange, Uri uri) {
        lastChangeTime = currentTime();
        notifyChanged();
      }
    });
  }

  private long currentTime() {
    return System.currentTimeMillis();
  }

  private void notifyChanged() {
    // With no listener set, changes are still recorded in lastChangeTime and picked up by the next
    // load.
    if (changeListener != null) {
      changeListener.onChange();
    }
  }

  private void emitResult(List<AlbumFileType> albumFileTypes, io.reactivex.ObservableEmitter<AlbumFileList> emitter)
      throws Exception {
    // Gives the first load a nonzero stamp when no change has been seen yet. Since lastLoadTime
    // starts at 0, the first request then always queries.
    if (lastChangeTime <= 0) {
      lastChangeTime = currentTime();
    }
    // Example: the first load([PHOTO]) stamps T, queries photos and sets photosLoadTime and
    // lastLoadTime to T. A later load([VIDEO]) with no change has lastChangeTime equal to
    // lastLoadTime, but T is greater than videosLoadTime (0), so videos are queried.
    boolean needQuery = (lastChangeTime > this.lastLoadTime) || (videos == null) || (photos == null)
        || (albumFileTypes.contains(AlbumFileType.PHOTO) && lastChangeTime > photosLoadTime)
        || (albumFileTypes.contains(AlbumFileType.VIDEO) && lastChangeTime > videosLoadTime);
    // Only the requested types are re-queried. The other list keeps its previous contents and is
    // re-queried the next time it is requested.
    if (needQuery) {
      if (albumFileTypes.contains(AlbumFileType.PHOTO)) {
        photos = queryPhotos();
        photosLoadTime = this.lastChangeTime;
      }
      if (albumFileTypes.contains(AlbumFileType.VIDEO)) {
        videos = queryVideos();
        videosLoadTime = this.lastChangeTime;
      }
      this.lastLoadTime = this.lastChangeTime;
    }
    // Copies are handed out so that consumers cannot alter the cache. The stamp tells callers
    // which change the result reflects.
    AlbumFileList fileContainer =
        new AlbumFileList(new ArrayList<>(videos), new ArrayList<>(photos), this.lastLoadTime);
    emitter.onNext(fileContainer);
  }

  private List<AlbumFile> queryPhotos() {
    List<AlbumFile> resultList = new LinkedList<>();
    String[] projection = new String[] {
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.DISPLAY_NAME,
        MediaStore.Images.ImageColumns.SIZE,
        MediaStore.Images.ImageColumns.DATE_MODIFIED,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.DATA,
    };
    // try-with-resources closes the cursor even if reading a row throws. No selection or sort
    // order is passed, so every external image row is returned in provider order.
    try (Cursor cursor = context.getApplicationContext()
        .getContentResolver()
        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
      int idColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
      int nameColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
      int sizeColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
      int dateColumnPos =
          cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
      int takenDateColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
      int pathColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
      while (cursor.moveToNext()) {
        long id = cursor.getLong(idColumnPos);
        String name = cursor.getString(nameColumnPos);
        long size = cursor.getLong(sizeColumnPos);
        long modifiedTime = cursor.getLong(dateColumnPos);
        long takenTime = cursor.getLong(takenDateColumnPos);
        String path = cursor.getString(pathColumnPos);
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // Values are stored as read. Per MediaStore, DATE_MODIFIED is in seconds and DATE_TAKEN in
        // milliseconds.
        resultList.add(new AlbumFile(AlbumFileType.PHOTO, contentUri.toString(), name, size,
            modifiedTime, takenTime, path));
      }
    }
    return resultList;
  }

  /**
   * Same steps as queryPhotos, run against the video collection and producing VIDEO entries.
   */
  private List<AlbumFile> queryVideos() {
    List<AlbumFile> resultList = new LinkedList<>();
    String[] projection = new String[] {
        MediaStore.Video.VideoColumns._ID,
        MediaStore.Video.VideoColumns.DISPLAY_NAME,
        MediaStore.Video.VideoColumns.SIZE,
        MediaStore.Video.VideoColumns.DATE_MODIFIED,
        MediaStore.Video.VideoColumns.DATE_TAKEN,
        MediaStore.Video.VideoColumns.DATA,
    };
    try (Cursor cursor = context.getApplicationContext()
        .getContentResolver()
        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
      int idColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
      int nameColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
      int sizeColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
      int dateColumnPos =
          cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED);
      int takenDateColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN);
      int pathColumnPos = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
      while (cursor.moveToNext()) {
        long id = cursor.getLong(idColumnPos);
        String name = cursor.getString(nameColumnPos);
        long size = cursor.getLong(sizeColumnPos);
        long modifiedTime = cursor.getLong(dateColumnPos);
        long takenDate = cursor.getLong(takenDateColumnPos);
        String path = cursor.getString(pathColumnPos);
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        resultList.add(new AlbumFile(AlbumFileType.VIDEO, contentUri.toString(), name, size,
            modifiedTime, takenDate, path));
      }
    }
    return resultList;
  }

  public io.reactivex.Observable<AlbumFileList> load(List<AlbumFileType> albumFileTypes) {
    // The check and any query run on each subscription, on the subscribing thread, and emit one
    // AlbumFileList. An exception from the query reaches the subscriber as onError.
    return io.reactivex.Observable.create(emitter -> emitResult(albumFileTypes, emitter));
  }

  public long getLastChangeTime() {
    return lastChangeTime;
  }

  /**
   * Only one listener is kept. Setting another replaces it, and setting null stops notifications.
   */
  public void setChangeListener(ChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  public interface ChangeListener {
    public void onChange();
  }
}
