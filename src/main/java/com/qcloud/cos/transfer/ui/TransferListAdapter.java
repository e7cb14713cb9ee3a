/*
 * Renders rows of a multi-select RecyclerView list of transfers, turning each TransferItem's
 * integer state into status text, a progress bar with a percentage, an action icon and an action
 * label. The adapter keeps the listener references and hands them to each view holder on every
 * full bind. The holder finds its views in bind and then calls bindThumbnail, which applies
 * everything that depends on state, so a payload update reruns only bindThumbnail against views
 * found earlier. Row clicks go to the item-click, tap or selection callbacks depending on whether
 * the item is in selection mode, while the row's label fires bulk actions chosen by state.
 */
package com.qcloud.cos.transfer.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qcloud.cos.base.coslib.db.entity.TransferItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.ui.HorizontalDragLayout;
import com.qcloud.cos.base.ui.ui.list.MultiSelectList;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.transfer.R;
import f.d.a.a.l.util.FileIconUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the row layout, holder creation and binding hooks to MultiSelectList, which owns edit
 * mode and item selection.
 */
public class TransferListAdapter extends MultiSelectList<TransferItem> {

  /**
   * Listener fields are copied into a holder only in bindItem, so a listener set later reaches a
   * row only when that row is next fully bound.
   */
  private ItemClickListener itemClickListener;
  private DeleteListener deleteListener;
  private ItemTapListener tapListener;
  private SwipeStateListener swipeStateListener;
  private TaskActionListener actionListener;

  @Override
  protected int getItemLayout(int viewType) {
    return R.layout.transfer_item;
  }

  @Override
  protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
    return new TransferViewHolder(view);
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder holder, TransferItem item, int position) {
    TransferViewHolder transferViewHolder = (TransferViewHolder) holder;
    transferViewHolder.bind(item);
    transferViewHolder.setItemClickListener(itemClickListener);
    transferViewHolder.setActionListener(actionListener);
    transferViewHolder.setTapListener(tapListener);
    transferViewHolder.setDeleteListener(deleteListener);
    transferViewHolder.setSwipeStateListener(swipeStateListener);
    // The selection callback is rebuilt on each bind and forwards checks to setItemSelected only
    // while edit mode is on, so taps outside edit mode leave the selection unchanged.
    transferViewHolder.setSwipeListener(new SelectionChangeListener() {
      @Override
      public void onSelectionChanged(TransferItem item, boolean isChecked) {
        if (isEditMode()) {
          setItemSelected(item, isChecked);
        }
      }
    });
  }

  @Override
  protected void bindPayload(RecyclerView.ViewHolder holder, TransferItem item, List<Object> payloads, int position) {
    TransferViewHolder transferViewHolder = (TransferViewHolder) holder;
    transferViewHolder.bindThumbnail(item);
  }

  /**
   * Caches view references and listeners for one row; the fields are filled in bind, and
   * bindThumbnail reads them.
   */
  static class TransferViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private Resources resources;
    private View contentView;
    private View infoLayout;
    private ImageView selectIcon;
    private TransferItem item;
    private ItemClickListener itemClickListener;
    private TaskActionListener actionListener;
    private ItemTapListener tapListener;
    private SelectionChangeListener swipeListener;
    private HorizontalDragLayout dragLayout;
    private DeleteListener deleteListener;

    private TextView titleView;
    private ProgressBar progressBar;
    private TextView statusView;
    private ImageView iconView;
    private TextView speedView;
    private View actionArea;
    private TextView sizeView;
    private TextView percentView;

    public TransferViewHolder(View itemView) {
      super(itemView);
      rootView = itemView;
      resources = itemView.getResources();
    }

    // States -1, 0 and 6 share the same action and label
    private boolean isWaiting(TransferItem item) {
      int state = item.state;
      return state == -1 || state == 0 || state == 6;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bind(TransferItem item) {
      if (item == null) {
        return;
      }
      this.item = item;
      contentView = rootView.findViewById(R.id.contentLayout);
      titleView = contentView.findViewById(R.id.titleText);
      progressBar = contentView.findViewById(R.id.progressBar);
      statusView = contentView.findViewById(R.id.statusText);
      iconView = contentView.findViewById(R.id.actionIcon);
      actionArea = contentView.findViewById(R.id.actionArea);
      speedView = contentView.findViewById(R.id.progressText);

      infoLayout = rootView.findViewById(R.id.infoLayout);
      sizeView = infoLayout.findViewById(R.id.tagText);
      percentView = infoLayout.findViewById(R.id.actionText);
      selectIcon = rootView.findViewById(R.id.selectIcon);

      View clickView = rootView.findViewById(R.id.clickArea);
      dragLayout = rootView.findViewById(R.id.dragLayout);

      clickView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (itemClickListener != null) {
            itemClickListener.onItemClick(TransferViewHolder.this.item);
          }
        }
      });

      dragLayout.setOnRealClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // In selection mode a click flips the item's checked flag through the selection
          // callback; otherwise the tap listener receives the item.
          if (TransferViewHolder.this.item.selected) {
            if (swipeListener != null) {
              swipeListener.onSelectionChanged(TransferViewHolder.this.item,
                  !TransferViewHolder.this.item.isChecked());
            }
          } else {
            if (tapListener != null) {
              tapListener.onTap(TransferViewHolder.this.item);
            }
          }
        }
      });

      // Dragging starts off here; bindThumbnail re-enables it for items that are not in selection
      // mode.
      dragLayout.disableDrag();

      // Shows a pressed background for the duration of the touch; returning false lets the drag
      // layout still handle the event and its clicks.
      dragLayout.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            contentView.setBackgroundColor(resources.getColor(R.color.itemBackgroundPressed));
          }
          if (event.getAction() == MotionEvent.ACTION_UP ||
                  event.getAction() == MotionEvent.ACTION_CANCEL) {
            contentView.setBackgroundColor(resources.getColor(R.color.itemBackground));
          }
          return false;
        }
      });


      ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
      // Recomputed on every bind from the display width, e.g. a 1080 px wide screen gives a 540 px
      // progress bar.
      layoutParams.width = ScreenUtils.getDisplayMetrics(CosApplication.getInstance()).widthPixels / 2;
      progressBar.setLayoutParams(layoutParams);
      titleView.setText(item.getDisplayName());
      // The label triggers a bulk action through onActionClick, not an action on this row alone.
      percentView.setOnClickListener(v -> onActionClick(v));
      bindThumbnail(item);
    }


    /**
     * Must follow at least one call to bind on this holder, because it uses dragLayout, actionArea
     * and the other view fields that bind assigns.
     */
    public void bindThumbnail(TransferItem item) {
      if (item == null) {
        return;
      }
      this.item = item;
      dragLayout.setDragEnabled(!item.selected);
      Drawable defaultDrawable =
          FileIconUtils.getIconDrawable(rootView.getContext(), PathUtils.getExtension(item.displayName));
      ImageView thumbnailView = rootView.findViewById(R.id.contentLayout).findViewById(R.id.thumbnail);

      // Upload items preview their source uri, other items preview localPath only when state is 4,
      // and every remaining item shows the default icon directly.
      Uri uri = null;
      if (item instanceof UploadItem) {
        uri = Uri.parse(item.uri);
      } else if (item.state == 4) {
        uri = Uri.fromFile(new File(item.localPath));
      }

      if (uri != null) {
        // Glide shows the extension-based icon while loading and again if loading fails.
        Glide.with(rootView.getContext())
            .load(uri).placeholder(defaultDrawable).error(defaultDrawable).into(thumbnailView);
      } else {
        thumbnailView.setImageDrawable(defaultDrawable);
      }

      // Unlike the handlers set in bind, this one captures the item passed to this call, so
      // deleteListener receives the item from the latest bindThumbnail.
      actionArea.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (deleteListener != null) {
            deleteListener.onDelete(item);
          }
        }
      });
      // bindIcon runs last so its background colour, set from the checked flag, replaces any
      // pressed colour left by the touch handler.
      bindSpeed(actionArea, iconView, statusView, item);
      bindProgress(progressBar, speedView, item);
      bindStatusText(infoLayout, sizeView, percentView, item);
      bindIcon(selectIcon, item);
    }

    /**
     * States are tested in the order 4, 2, 1, then the waiting states; any other state, or a
     * missing listener, makes the click do nothing.
     */
    private void onActionClick(View clickView) {
      if (actionListener == null) {
        return;
      }
      if (item.state == 4) {
        actionListener.onClearCompleted();
      } else if (item.state == 2) {
        actionListener.onRetryFailed();
      } else if (item.state == 1) {
        actionListener.onResumeAll();
      } else if (isWaiting(item)) {
        actionListener.onPauseAll();
      }
    }

    /**
     * The parameters shadow the fields: contentView here receives infoLayout and statusView
     * receives sizeView.
     */
    private void bindStatusText(
        View contentView,
        TextView statusView,
        TextView percentView,
        TransferItem item) {
      ViewUtils.setVisible(contentView, item.hidden);
      // The label is hidden in selection mode. Label and action can differ: for example state 1
      // shows the start label and fires onResumeAll.
      ViewUtils.setVisible(percentView, !item.selected);
      statusView.setText(item.tag);
      if (item.state == 2) {
        percentView.setText(resources.getString(R.string.retry));
      } else if (item.state == 4) {
        percentView.setText(resources.getString(R.string.cancel));
      } else if (isWaiting(item)) {
        percentView.setText(resources.getString(R.string.pause));
      } else {
        percentView.setText(resources.getString(R.string.start));
      }
    }

    /**
     * The checkbox appears only in selection mode, and checked rows keep the pressed background so
     * they stay highlighted.
     */
    private void bindIcon(ImageView selectIcon, TransferItem item) {
      ViewUtils.setVisible(selectIcon, item.isSelected());
      if (item.isChecked()) {
        selectIcon.setImageDrawable(resources.getDrawable(R.drawable.checkbox_checked));
        contentView.setBackgroundColor(resources.getColor(R.color.itemBackgroundPressed));
      } else {
        selectIcon.setImageDrawable(resources.getDrawable(R.drawable.checkbox_unchecked));
        contentView.setBackgroundColor(resources.getColor(R.color.itemBackground));
      }
    }

    @SuppressLint("SetTextI18n")
    private void bindProgress(ProgressBar progressBar, TextView speedView, TransferItem item) {
      // The bar and percentage are shown only for states 0, 1 and 6, but the text is filled in
      // either way.
      boolean visible = item.state == 0 ||
          item.state == 1 ||
          item.state == 6;

      ViewUtils.setVisible(progressBar, visible);
      ViewUtils.setVisible(speedView, visible);
      int progress = 0;
      if (item.size > 0) {
        // The 100L factor makes the multiplication use long arithmetic so large byte counts don't
        // overflow int. For example, progress 512 of size 2048 gives 25, and a size of zero or
        // less leaves 0.
        progress = (int) (100L * item.progress / item.size);
      }
      progressBar.setProgress(progress);
      // "%2d" pads single digits with a space, so 5 becomes " 5%".
      speedView.setText(String.format(Locale.ENGLISH, "%2d", progress) + "%");
    }

    @SuppressLint("SetTextI18n")
    private void bindSpeed(
        View actionArea,
        ImageView iconView,
        TextView statusView,
        TransferItem item) {
      // The colour is reset on every bind because a recycled holder may still carry the accent
      // colour from an item in state 2.
      statusView.setTextColor(resources.getColor(R.color.statusText));
      if (item.state == 0) {
        // State 0 with no summary falls back to a fixed zero-rate text.
        if (TextUtils.isEmpty(item.summary)) {
          statusView.setText("0k/s");
        } else {
          statusView.setText(item.summary);
        }
      } else if (item.state == 4) {
        // For state 4 the line shows the formatted start time and the total size, separated by
        // spaces.
        statusView.setText(DateUtils.formatDateTime(item.startTime) + "   " + SizeUtils.formatFileSize(item.size));
      } else if (item.state == 2) {
        statusView.setTextColor(resources.getColor(R.color.statusTextAccent));
        statusView.setText(item.mimeType);
      } else {
        statusView.setText(item.getActionText());
      }

      // The action area is hidden in selection mode, and states other than 0, -1, 6, 1 and 2 hide
      // it in every mode.
      ViewUtils.setVisible(actionArea, !item.isSelected());
      if (item.state == 0
          || item.state == -1
          || item.state == 6) {
        iconView.setImageResource(R.drawable.action_cancel);
      } else if (item.state == 1) {
        iconView.setImageResource(R.drawable.action_pause);
      } else if (item.state == 2) {
        iconView.setImageResource(R.drawable.action_retry);
      } else {
        ViewUtils.setVisible(actionArea, false);
      }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
      this.itemClickListener = itemClickListener;
    }

    public void setActionListener(TaskActionListener actionListener) {
      this.actionListener = actionListener;
    }

    public void setSwipeListener(SelectionChangeListener swipeListener) {
      this.swipeListener = swipeListener;
    }

    public void setTapListener(ItemTapListener tapListener) {
      this.tapListener = tapListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
      this.deleteListener = deleteListener;
    }

    public void setSwipeStateListener(SwipeStateListener swipeStateListener) {
    }
  }

  /**
   * Takes effect for each row only at that row's next full bind.
   */
  public void setItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public void setActionListener(TaskActionListener listener) {
    this.actionListener = listener;
  }

  public void setTapListener(ItemTapListener listener) {
    this.tapListener = listener;
  }

  public void setDeleteListener(DeleteListener listener) {
    this.deleteListener = listener;
  }

  /**
   * Receives clicks on the row's click area, whether or not selection mode is on.
   */
  interface ItemClickListener {
    void onItemClick(TransferItem task);
  }

  interface SwipeStateListener {
  }

  /**
   * Receives the item and its requested checked flag when a selected row is clicked.
   */
  interface SelectionChangeListener {
    void onSelectionChanged(TransferItem task, boolean checked);
  }

  /**
   * Receives clicks on the drag layout when the item is not in selection mode.
   */
  interface ItemTapListener {
    void onTap(TransferItem task);
  }

  /**
   * Receives the item when its action area is clicked.
   */
  interface DeleteListener {
    void onDelete(TransferItem task);
  }

  /**
   * Bulk operations fired from the row label, one per state group as chosen in onActionClick.
   */
  interface TaskActionListener {
    void onPauseAll();

    void onResumeAll();

    void onClearCompleted();

    void onRetryFailed();
  }
}
