/*
 * Watches the external video collection and passes each debounced change to this dispatcher's
 * callbacks. Registration happens in the constructor, so callbacks added later still receive
 * changes.
 */
package com.qcloud.cos.backup.media.observer.store;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;

import com.qcloud.cos.backup.media.observer.DebouncedContentObserver;

public class VideoObserver extends ChangeDispatcher {

  private ContentObserver contentObserver;

  public VideoObserver(Context context) {
    contentObserver = new VideoContentObserver(this);
    // notifyForDescendants is true, so changes to single item URIs under the collection are
    // reported too. The application context's resolver is used.
    context.getApplicationContext()
        .getContentResolver()
        .registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            true, contentObserver);
  }

  static class VideoContentObserver extends DebouncedContentObserver {

    /**
     * Back-reference that lets the debounced callback reach the dispatcher's callback list.
     */
    private VideoObserver owner;

    public VideoContentObserver(VideoObserver owner) {
      this.owner = owner;
    }

    @Override
    public void onContentChanged(boolean selfChange, Uri uri) {
      owner.dispatch(selfChange, uri);
    }
  }
}
