/*
 * A toolbar view built from XML attributes that decide which back, title, action and cancel parts
 * are visible and which icons the actions use. A click on action 1 or 2, or on action 3 when the
 * more mode is off, goes first to its listener. The protected onActionNFired hook runs only if
 * there is no listener or the listener returns false. With showMore on, action 3 instead opens a
 * popup with two items, each routed to its own hook. actionContainer works as a stack of toolbar
 * views whose last child is the visible one. pushView, popLastView and resetToDefaultView change
 * that stack, and each change reports the top view and child count to the view-change listener.
 */
package com.qcloud.cos.base.ui.ui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.ImageRedDot;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;

public class ToolbarView extends ConstraintLayout {

  /**
   * Drawable ids for the action 1 and action 3 icons, from XML or built-in defaults; the
   * set*FireClickStatus methods switch each button between its normal and fire icon.
   */
  private int normalIcon1Res;
  private int fireIcon1Res;
  private int normalIcon3Res;
  private int fireIcon3Res;

  private OnActionFireListener action1Listener;
  private OnActionFireListener action2Listener;
  private OnActionFireListener action3Listener;
  private OnBackClickListener backListener;
  private OnCancelClickListener cancelListener;
  private OnViewChangeListener viewChangeListener;

  private View backView;
  private TextView backText;
  private TextView titleText;
  private TextView subTitleText;
  protected ImageView action1Button;
  protected ImageRedDot action2Button;
  protected ImageView action3Button;
  private TextView cancelText;

  /**
   * Used as a stack: the last child is the foreground toolbar, and the children below it are kept
   * but set to GONE.
   */
  ConstraintLayout actionContainer;

  /**
   * Kept so resetToDefaultView can re-add it after all children are removed.
   */
  private View defaultToolbarView;

  private PopupWindow morePopup;

  /**
   * When true, action 3 opens morePopup instead of firing its listener or hook; it is false until
   * setShowMore is called.
   */
  private boolean showMore;

  /**
   * Only the attribute constructor exists, so the view is meant to be inflated from layout XML.
   */
  public ToolbarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  /**
   * Returning true consumes the click; false lets the matching onActionNFired hook run as well.
   */
  public interface OnActionFireListener {
    boolean onFire(View view);
  }

  public interface OnBackClickListener {
    void onClick(View view);
  }

  public interface OnCancelClickListener {
    void onClick(View view);
  }

  public interface OnViewChangeListener {
    void onViewChanged(View view, int stacksize);
  }

  /**
   * Subclass hooks; the click handlers ignore their return value.
   */
  protected boolean onAction1Fired(View view) {
    return false;
  }

  protected boolean onAction2Fired(View view) {
    return false;
  }

  protected boolean onAction3Fired(View view) {
    return false;
  }

  /* action callbacks, can be overridden */
  protected boolean onMoreItem1Fired(View view) {
    return false;
  }
  protected boolean onMoreItem2Fired(View view) {
    return false;
  }

  /**
   * Trace: with no listener, or a listener that returns false, onAction1Fired runs; only a true
   * return skips it.
   */
  private void handleAction1Click() {
    if (action1Listener != null) {
      boolean fired = action1Listener.onFire(action1Button);
      if (fired) {
        return;
      }
    }
    onAction1Fired(action1Button);
  }

  private void handleAction2Click() {
    if (action2Listener != null) {
      boolean fired = action2Listener.onFire(action2Button);
      if (fired) {
        return;
      }
    }
    onAction2Fired(action2Button);
  }

  @SuppressLint("RestrictedApi")
  private void handleAction3Click() {
    if (showMore) {
      // The popup is anchored below action1Button, not action3Button, and shifted 50 px to the
      // left; neither the listener nor the hook runs in this mode.
      morePopup.showAsDropDown(action1Button, -50, 0);
      return;
    }

    if (action3Listener != null) {
      boolean fired = action3Listener.onFire(action3Button);
      if (fired) {
        return;
      }
    }
    onAction3Fired(action3Button);
  }

  private void notifyViewChanged() {
    int stackSize = actionContainer.getChildCount();
    // Nothing is reported for an empty container; otherwise the listener gets the last child, for
    // example the pushed view with stackSize 2 after one push onto the default toolbar.
    if (viewChangeListener != null && stackSize >= 1) {
      viewChangeListener.onViewChanged(actionContainer.getChildAt(stackSize - 1), stackSize);
    }
  }

  private void initViews(Context context, AttributeSet attrs) {
    LayoutInflater mInflater = LayoutInflater.from(context);
    View baseView = mInflater.inflate(R.layout.toolbar_view, this, true);
    defaultToolbarView =  baseView.findViewById(R.id.defaultToolbar);
    backText = baseView.findViewById(R.id.backText);
    backView = baseView.findViewById(R.id.back);
    titleText = baseView.findViewById(R.id.title);
    subTitleText = baseView.findViewById(R.id.subTitle);
    action1Button = baseView.findViewById(R.id.action1);
    action2Button = baseView.findViewById(R.id.action2);
    action3Button = baseView.findViewById(R.id.action3);
    cancelText = baseView.findViewById(R.id.cancel);
    actionContainer = findViewById(R.id.toolbarContainer);

    boolean backVisible;
    boolean titleVisible;
    boolean actionVisible1;
    boolean actionVisible2;
    boolean actionVisible3;
    boolean cancelVisible;

    // Styled attributes are read with no default style; recycle in finally releases the array even
    // if a lookup throws.
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToolbarView, 0, 0);
    try {
      backVisible = a.getBoolean(R.styleable.ToolbarView_backVisible, false);
      titleVisible = a.getBoolean(R.styleable.ToolbarView_titleVisible, true);
      actionVisible1 = a.getBoolean(R.styleable.ToolbarView_action1Visible, false);
      actionVisible2 = a.getBoolean(R.styleable.ToolbarView_action2Visible, false);
      actionVisible3 = a.getBoolean(R.styleable.ToolbarView_action3Visible, false);
      cancelVisible = a.getBoolean(R.styleable.ToolbarView_cancelVisible, false);
      normalIcon1Res = a.getResourceId(R.styleable.ToolbarView_action1NormalIcon, R.drawable.default_action_icon);
      fireIcon1Res = a.getResourceId(R.styleable.ToolbarView_action1FireIcon, R.drawable.default_action_icon);
      int action2Res = a.getResourceId(R.styleable.ToolbarView_action2NormalIcon, R.drawable.default_action2_icon);
      int action2Fill = a.getResourceId(R.styleable.ToolbarView_action2FireIcon, R.drawable.default_action2_icon);
      // showMore is still false while the constructor runs, so this fallback resolves to
      // default_action3_icon; setShowMore swaps the icon later.
      normalIcon3Res = a.getResourceId(R.styleable.ToolbarView_action3NormalIcon,
              showMore ? R.drawable.more_icon : R.drawable.default_action3_icon);
      fireIcon3Res = a.getResourceId(R.styleable.ToolbarView_action3FireIcon,
              showMore ? R.drawable.more_icon : R.drawable.default_action3_icon);
    } finally {
      a.recycle();
    }

    // Both buttons start with their fire icons, not the normal ones.
    action1Button.setImageResource(fireIcon1Res);
    action3Button.setImageResource(fireIcon3Res);

    applyVisibilities(backVisible, titleVisible, actionVisible1, actionVisible2,
        actionVisible3, cancelVisible);

    action1Button.setOnClickListener(v -> onAction1Click(v));
    action2Button.setOnClickListener(v -> onAction2Click(v));
    action3Button.setOnClickListener(v -> onAction3Click(v));
    backView.setOnClickListener(v -> onBackClick(v));
    cancelText.setOnClickListener(v -> onCancelClick(v));

    // The popup is built once per toolbar and reused on each action 3 click in more mode.
    initMorePopup();
  }

  @SuppressLint("RestrictedApi")
  private void initMorePopup() {
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_more_popup, null);
    TextView item1 = contentView.findViewById(R.id.moreItem1);
    TextView item2 = contentView.findViewById(R.id.moreItem2);
    item1.setOnClickListener(v -> onMoreItem1Click(item1, v));
    item2.setOnClickListener(v -> onMoreItem2Click(item2, v));
    morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT, true);
  }

  private void onAction1Click(View view) {
    handleAction1Click();
  }

  private void onAction2Click(View view) {
    handleAction2Click();
  }

  private void onAction3Click(View view) {
    handleAction3Click();
  }

  private void onBackClick(View view) {
    if (backListener != null) {
      backListener.onClick(backView);
    }
  }

  private void onCancelClick(View view) {
    if (cancelListener != null) {
      cancelListener.onClick(cancelText);
    }
  }

  /**
   * The hook's return value is ignored; the popup closes after every item tap.
   */
  private void onMoreItem1Click(TextView view, View item1) {
    onMoreItem1Fired(view);
    morePopup.dismiss();
  }

  private void onMoreItem2Click(TextView view, View item) {
    onMoreItem2Fired(view);
    morePopup.dismiss();
  }


  public void popLastView() {
    // At least one view always stays on the stack. Trace: with 3 children, index 2 is removed, the
    // listener gets index 1 with size 2, and only then is that view made visible again.
    if (actionContainer.getChildCount() <= 1) {
      return;
    }
    actionContainer.removeViewAt(actionContainer.getChildCount() - 1);
    notifyViewChanged();
    actionContainer.getChildAt(actionContainer.getChildCount() - 1).setVisibility(VISIBLE);
  }

  public View pushView(int viewId) {
    if (actionContainer.getChildCount() >= 1) {
      // The current top is hidden so only the new view shows once it is added.
      actionContainer.getChildAt(actionContainer.getChildCount() - 1).setVisibility(GONE);
    }
    // Inflating with a root attaches the new view and returns the container itself, which is why
    // the new view is fetched as the last child.
    LayoutInflater.from(getContext()).inflate(viewId, actionContainer);
    notifyViewChanged();
    return actionContainer.getChildAt(actionContainer.getChildCount() - 1);
  }

  public void setRedDotListener(RedPointInfo redPointInfo) {
    action2Button.register(redPointInfo);
  }

  public void hideRedDot() {
    action2Button.unregister();
  }

  public void resetToDefaultView() {
    // Clearing every child also detaches defaultToolbarView from its parent, so the addView call
    // below can re-add it; it is made visible in case an earlier push hid it.
    actionContainer.removeAllViews();
    actionContainer.addView(defaultToolbarView);
    notifyViewChanged();
    defaultToolbarView.setVisibility(VISIBLE);
  }

  protected void applyVisibilities(boolean backVisible,
                                   boolean titleVisible,
                                   boolean actionVisible1,
                                   boolean actionVisible2,
                                   boolean actionVisible3,
                                   boolean cancelVisible) {
    setViewVisible(backView, backVisible);
    setViewVisible(titleText, titleVisible);
    setViewVisible(action1Button, actionVisible1);
    setViewVisible(action2Button, actionVisible2);
    setViewVisible(action3Button, actionVisible3);
    setViewVisible(cancelText, cancelVisible);
  }

  protected void setViewVisible(View view, boolean visible) {
    if (view == null) {
      return;
    }
    if (visible) {
      view.setVisibility(VISIBLE);
    } else {
      view.setVisibility(GONE);
    }
  }

  public View getForegroundToolbarView() {
    // Returns null when the stack is empty, for example after removeAllViews done outside this
    // class.
    if (actionContainer.getChildCount() <= 0) {
      return null;
    }
    return actionContainer.getChildAt(actionContainer.getChildCount() - 1);
  }


  protected void setAction1FireClickStatus(boolean fire) {
    if (fire) {
      action1Button.setImageResource(fireIcon1Res);
    } else {
      action1Button.setImageResource(normalIcon1Res);
    }
  }

  protected void setAction2FireClickStatus(boolean fire) {
  }

  protected void setAction3FireClickStatus(boolean fire) {
    if (fire) {
      action3Button.setImageResource(fireIcon3Res);
    } else {
      action3Button.setImageResource(normalIcon3Res);
    }
  }

  public void setBackText(String name) {
    backText.setText(name);
  }

  public void setCancel(String name) {
    cancelText.setText(name);
  }

  public void setOnAction1FireListener(OnActionFireListener listener) {
    action1Listener = listener;
  }

  public void setOnAction2FireListener(OnActionFireListener listener) {
    action2Listener = listener;
  }

  public void setOnAction3FireListener(OnActionFireListener listener) {
    action3Listener = listener;
  }

  public void setOnBackClickListener(OnBackClickListener listener) {
    backListener = listener;
  }

  public void setOnCancelClickListener(OnCancelClickListener listener) {
    cancelListener = listener;
  }

  public void setOnToolbarViewChangeListener(OnViewChangeListener listener) {
    viewChangeListener = listener;
  }

  /**
   * Changes both the icon and the click behaviour of action 3 at once; the icon swap replaces any
   * action 3 icon set through XML.
   */
  public void setShowMore(boolean show) {
    showMore = show;
    if (action3Button != null) {
      action3Button.setImageResource(show ? R.drawable.more_icon : R.drawable.default_action3_icon);
    }
  }

  public void setSubTitle(String title) {
    // Setting a subtitle always makes it visible, even if setSubTitleVisible(false) was called
    // earlier.
    subTitleText.setVisibility(VISIBLE);
    subTitleText.setText(title);
  }

  public void setSubTitleVisible(boolean visible) {
    setViewVisible(subTitleText, visible);
  }

  public void setTitle(String title) {
    titleText.setText(title);
  }
}
