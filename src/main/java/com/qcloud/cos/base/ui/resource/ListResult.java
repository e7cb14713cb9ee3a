/*
 * Immutable snapshot of a list load: a status, the items known so far and an optional message.
 * Each factory method fixes the status; only error carries a message, and the others pass null.
 */
package com.qcloud.cos.base.ui.resource;

import com.qcloud.cos.base.ui.ui.list.DiffableItem;

import java.util.List;

public class ListResult<T extends DiffableItem<T>> {
  public enum ListStatus {
    LOADING,
    /**
     * The list result is truncated.
     */
    TRUNCATED,
    SUCCESS, ERROR
  }

  public final ListStatus status;
  /**
   * Stored as given, not copied, and null if the caller passes null.
   */
  public final List<T> items;
  public final String message;

  public ListResult(ListStatus status, List<T> items, String message) {
    this.status = status;
    this.items = items;
    this.message = message;
  }

  public static <T extends DiffableItem<T>> ListResult<T> error(List<T> items, String message) {
    return new ListResult<T>(ListStatus.ERROR, items, message);
  }

  public static <T extends DiffableItem<T>> ListResult<T> loading(List<T> items) {
    return new ListResult<T>(ListStatus.LOADING, items, null);
  }

  public static <T extends DiffableItem<T>> ListResult<T> success(List<T> items) {
    return new ListResult<>(ListStatus.SUCCESS, items, null);
  }

  public static <T extends DiffableItem<T>> ListResult<T> truncated(List<T> items) {
    return new ListResult<>(ListStatus.TRUNCATED, items, null);
  }
}
