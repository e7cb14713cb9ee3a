/*
 * Holds one load result of album videos and photos, together with the change time that result
 * reflects.
 */
package com.qcloud.cos.backup.media;

import com.qcloud.cos.base.coslib.modules.backup.AlbumFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册内的文件集合对象，视频和照片文件放在独立的List中。
 */
public class AlbumFileList {

  private List<AlbumFile> videos;

  private List<AlbumFile> photos;

  private long loadTime;

  public AlbumFileList(List<AlbumFile> videos, List<AlbumFile> photos, long loadTime) {
    this.videos = videos;
    this.photos = photos;
    this.loadTime = loadTime;
  }

  public long getLoadTime() {
    return this.loadTime;
  }

  /**
   * Returns a new list with all videos first and then all photos. Changes to the returned list do
   * not affect the stored lists.
   */
  public List<AlbumFile> getFiles() {
    List<AlbumFile> files = new ArrayList<>();
    files.addAll(videos);
    files.addAll(photos);
    return files;
  }
}
