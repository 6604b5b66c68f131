/*
 * Declares the typed handle for the item_meeting layout. It holds four final view references, a
 * RelativeLayout container and the TextViews itemDetailId, itemDetailTime and itemDetailTitle, and
 * has no bindable variables, so callers fill the views themselves. inflate creates a new hierarchy
 * and bind wraps an existing item_meeting root; both return the subclass that ViewDataBinding
 * builds.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeetingkit.R;

public abstract class ItemMeetingBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout itemDetailContainer;

  @NonNull
  public final TextView itemDetailId;

  @NonNull
  public final TextView itemDetailTime;

  @NonNull
  public final TextView itemDetailTitle;

  /**
   * Stores views already located in the inflated tree; the two TextView parameters after the
   * container share a type, so passing them in the wrong order is not caught by type checking.
   */
  protected ItemMeetingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout itemDetailContainer, TextView itemDetailId, TextView itemDetailTime,
      TextView itemDetailTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDetailContainer = itemDetailContainer;
    this.itemDetailId = itemDetailId;
    this.itemDetailTime = itemDetailTime;
    this.itemDetailTitle = itemDetailTitle;
  }

  @NonNull
  public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root is used only for layout params and the returned root stays
    // unattached.
    return ViewDataBinding.<ItemMeetingBinding>inflateInternal(inflater, R.layout.item_meeting, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root gets no container layout params.
    return ViewDataBinding.<ItemMeetingBinding>inflateInternal(inflater, R.layout.item_meeting, null, false, component);
  }

  public static ItemMeetingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMeetingBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an item_meeting hierarchy for the cast to match.
    return (ItemMeetingBinding)bind(component, view, R.layout.item_meeting);
  }
}
