/*
 * Holds an inflated image layout and links it to the shared red-dot manager under a path taken
 * from a RedPointInfo, so the dot can be shown inside its red_dot_container group.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.model.RedDotContainer;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;

/**
 * 单纯作为带红点逻辑的图像容器
 */
public class ImageRedDot extends ConstraintLayout implements RedDotContainer {
  private String path;

  public ImageRedDot(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.image_red_dot,this,true);
  }

  @Override
  public ViewGroup getContainer() {
    return this.findViewById(R.id.red_dot_container);
  }

  /**
   * 注册红点业务
   */
  public void register(RedPointInfo info) {
    // The path is kept so that unregister can later hand the same key back to the manager.
    path = info.path;
    RepositoryProvider.getRepository().getRedDotManager().register(this,info.path);
  }

  /**
   * 移除注册
   */
  public void unregister() {
    // If register was never called there is nothing to remove; the stored path is not cleared, so
    // a second call sends the same path again.
    if (path != null) {
      RepositoryProvider.getRepository().getRedDotManager().unregister(path);
    }
  }
}
