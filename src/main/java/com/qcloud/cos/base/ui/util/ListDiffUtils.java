/*
 * Compares two lists of Diffable items by identity and by content and sorts them into added,
 * removed and changed lists. Both passes are nested scans, so the cost grows with the product of
 * the two list sizes.
 */
package com.qcloud.cos.base.ui.util;

import java.util.LinkedList;
import java.util.List;

public class ListDiffUtils {

  public static <T extends Diffable<T>> DiffResult<T> diff(List<T> oldlist, List<T> newlist) {
    List<T> added = new LinkedList<>();
    List<T> removed = new LinkedList<>();
    List<T> changed = new LinkedList<>();

    // A null list on either side yields three empty lists rather than treating every item as added
    // or removed.
    if (oldlist == null || newlist == null) {
      return new DiffResult<>(); // empty result
    }

    //存在 -> 移除或者更新
    for (T oldItem : oldlist) {
      boolean exists = false;
      for (T newItem : newlist) {
        // 1.更新
        if (oldItem.areItemsSame(newItem)) {
          exists = true;
          if (!oldItem.areContentsEqual(newItem)) {
            // changed holds the new version, and only the first new item with the same identity is
            // compared. With old [A1,B1] and new [B2,C1], where B's content differs, the result is
            // removed [A1], changed [B2] and added [C1].
            changed.add(newItem);
          }
          break;
        }
      }
      // 2.移除
      if (!exists) {
        removed.add(oldItem);
      }
    }

    //不存在 -> 增加
    for (T newItem : newlist) {
      boolean exists = false;
      for (T oldItem : oldlist) {
        if (oldItem.areItemsSame(newItem)) {
          exists = true;
          break;
        }
      }
      if (!exists) {
        added.add(newItem);
      }
    }
    return new DiffResult<>(added, removed, changed);
  }

  public interface Diffable<T> {

    /**
     * 仅比较 ID
     */
    boolean areItemsSame(T other);

    /**
     * 比较全部字段
     */
    boolean areContentsEqual(T other);
  }

  public static class DiffResult<T> {

    public List<T> added = new LinkedList<>();
    public List<T> removed = new LinkedList<>();
    public List<T> changed = new LinkedList<>();

    public DiffResult() {
    }

    public DiffResult(List<T> added, List<T> removed, List<T> changed) {
      this.added = added;
      this.removed = removed;
      this.changed = changed;
    }
  }

}
