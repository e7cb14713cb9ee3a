/*
 * Immutable triple of status, data and message that reports the stage of a load; only error
 * carries a message. The private constructor forces use of the factories, and tag is the one
 * mutable field, left for callers to attach context.
 */
package com.qcloud.cos.base.ui.resource;

public class Resource<T> {
  public final ResourceStatus status;
  public final T data;
  public final String message;
  public Object tag;

  private Resource(ResourceStatus status, T data, String message) {
    this.status = status;
    this.data = data;
    this.message = message;
  }

  /**
   * Data may come with any status, for example cached data during loading or after an error.
   */
  public static <T> Resource<T> error(String msg, T data) {
    return new Resource<>(ResourceStatus.ERROR, data, msg);
  }

  public static <T> Resource<T> init(T data) {
    return new Resource<>(ResourceStatus.INIT, data, null);
  }

  public static <T> Resource<T> loading(T data) {
    return new Resource<>(ResourceStatus.LOADING, data, null);
  }

  public static <T> Resource<T> success(T data) {
    return new Resource<>(ResourceStatus.SUCCESS, data, null);
  }

  public enum ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING,
    INIT
  }
}
