/*
 * Declares the typed handle for the item_meeting_title layout. It exposes ten final view
 * references (the TextViews meetingDay, meetingMonth, meetingWeek and meetingEnTime, the
 * LinearLayout meetingCnTime, two RelativeLayouts, an ImageView and two plain Views) and no
 * bindable variables, so callers set view content directly. inflate builds a new hierarchy and
 * bind attaches to an existing root; both end in ViewDataBinding, which builds the subclass that
 * passes the views to the protected constructor.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeetingkit.R;

public abstract class ItemMeetingTitleBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout meetingCnTime;

  @NonNull
  public final TextView meetingDay;

  @NonNull
  public final TextView meetingEnTime;

  @NonNull
  public final RelativeLayout meetingListTitle;

  @NonNull
  public final TextView meetingMonth;

  @NonNull
  public final ImageView meetingView;

  @NonNull
  public final View meetingViewBottom;

  @NonNull
  public final RelativeLayout meetingViewRel;

  @NonNull
  public final View meetingViewTop;

  @NonNull
  public final TextView meetingWeek;

  /**
   * Expects each view already found in the inflated tree. Passing them in another order would, for
   * example, put meetingViewTop where meetingViewBottom belongs, and because both are plain Views
   * type checking cannot catch the swap.
   */
  protected ItemMeetingTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout meetingCnTime, TextView meetingDay, TextView meetingEnTime,
      RelativeLayout meetingListTitle, TextView meetingMonth, ImageView meetingView,
      View meetingViewBottom, RelativeLayout meetingViewRel, View meetingViewTop,
      TextView meetingWeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.meetingCnTime = meetingCnTime;
    this.meetingDay = meetingDay;
    this.meetingEnTime = meetingEnTime;
    this.meetingListTitle = meetingListTitle;
    this.meetingMonth = meetingMonth;
    this.meetingView = meetingView;
    this.meetingViewBottom = meetingViewBottom;
    this.meetingViewRel = meetingViewRel;
    this.meetingViewTop = meetingViewTop;
    this.meetingWeek = meetingWeek;
  }

  @NonNull
  public static ItemMeetingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default DataBindingComponent, which is null unless the app registered one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMeetingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params, and the hierarchy is added to it only when attachToRoot is
    // true.
    return ViewDataBinding.<ItemMeetingTitleBinding>inflateInternal(inflater, R.layout.item_meeting_title, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMeetingTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMeetingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemMeetingTitleBinding>inflateInternal(inflater, R.layout.item_meeting_title, null, false, component);
  }

  public static ItemMeetingTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMeetingTitleBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves through ViewDataBinding's bind with the item_meeting_title id; the cast assumes
    // view is that layout's root.
    return (ItemMeetingTitleBinding)bind(component, view, R.layout.item_meeting_title);
  }
}
