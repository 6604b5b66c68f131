/*
 * Declares the typed handle for the activity_start_meeting layout. It holds seven final view
 * references that callers read directly, plus two nullable bindable variables, a
 * StartMeetingViewModel and a StartMeetingActivity.MeetingValue, whose setters a concrete subclass
 * supplies. Callers get an instance in one of two ways: inflate builds a new hierarchy, and bind
 * attaches to an already inflated root. Both paths end in ViewDataBinding, which builds the
 * subclass, and the subclass fills the view fields through the protected constructor.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity;
import cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingViewModel;
import cn.rongcloud.sealmeeting.ui.widget.CustomTitleBar;
import cn.rongcloud.sealmeeting.ui.widget.ListItemSwitchButton;
import cn.rongcloud.sealmeetingkit.R;

public abstract class ActivityStartMeetingBinding extends ViewDataBinding {
  @NonNull
  public final ListItemSwitchButton startMeetingAudio;

  @NonNull
  public final EditText startMeetingCode;

  @NonNull
  public final Button startMeetingJoin;

  @NonNull
  public final EditText startMeetingName;

  @NonNull
  public final ListItemSwitchButton startMeetingUseSelfCode;

  @NonNull
  public final ListItemSwitchButton startMeetingVideo;

  @NonNull
  public final CustomTitleBar startTitleBar;

  /**
   * Backing field for the view-model variable; getStartMeetingViewModel returns it, and only the
   * subclass setter writes it.
   */
  @Bindable
  protected StartMeetingViewModel mStartMeetingViewModel;

  @Bindable
  protected StartMeetingActivity.MeetingValue mMeetingValue;

  protected ActivityStartMeetingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListItemSwitchButton startMeetingAudio, EditText startMeetingCode, Button startMeetingJoin,
      EditText startMeetingName, ListItemSwitchButton startMeetingUseSelfCode,
      ListItemSwitchButton startMeetingVideo, CustomTitleBar startTitleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.startMeetingAudio = startMeetingAudio;
    this.startMeetingCode = startMeetingCode;
    this.startMeetingJoin = startMeetingJoin;
    this.startMeetingName = startMeetingName;
    this.startMeetingUseSelfCode = startMeetingUseSelfCode;
    this.startMeetingVideo = startMeetingVideo;
    this.startTitleBar = startTitleBar;
  }

  public abstract void setStartMeetingViewModel(
      @Nullable StartMeetingViewModel startMeetingViewModel);

  @Nullable
  public StartMeetingViewModel getStartMeetingViewModel() {
    return mStartMeetingViewModel;
  }

  public abstract void setMeetingValue(@Nullable StartMeetingActivity.MeetingValue meetingValue);

  @Nullable
  public StartMeetingActivity.MeetingValue getMeetingValue() {
    return mMeetingValue;
  }

  @NonNull
  public static ActivityStartMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which is null unless the app has set one
    // with DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStartMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_start_meeting; with attachToRoot true the result is added to
    // root, otherwise root only supplies layout params.
    return ViewDataBinding.<ActivityStartMeetingBinding>inflateInternal(inflater, R.layout.activity_start_meeting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityStartMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStartMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return ViewDataBinding.<ActivityStartMeetingBinding>inflateInternal(inflater, R.layout.activity_start_meeting, null, false, component);
  }

  public static ActivityStartMeetingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStartMeetingBinding bind(@NonNull View view, @Nullable Object component) {
    // Goes through ViewDataBinding's bind with this layout id; the cast holds because the id
    // selects this layout's binding type.
    return (ActivityStartMeetingBinding)bind(component, view, R.layout.activity_start_meeting);
  }
}
