/*
 * Declares the typed handle for the activity_white layout. It holds three final view references
 * (the container RelativeLayout, the close ImageView and a WebView) and two nullable bindable
 * variables, a WhiteActivity.WhiteEvent and a WhiteViewModel, whose setters a concrete subclass
 * supplies. Callers get an instance through inflate for a new hierarchy or bind for an existing
 * root, and ViewDataBinding builds the subclass that fills these fields.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity;
import cn.rongcloud.sealmeeting.ui.activity.white.WhiteViewModel;
import cn.rongcloud.sealmeetingkit.R;

public abstract class ActivityWhiteBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView whiteActionClose;

  @NonNull
  public final WebView whiteRongWebView;

  /**
   * Handler whose closeWhite the close button reaches in the concrete bindings; they read it again
   * on each click rather than capturing it.
   */
  @Bindable
  protected WhiteActivity.WhiteEvent mWhiteEvent;

  @Bindable
  protected WhiteViewModel mWhite;

  protected ActivityWhiteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout container, ImageView whiteActionClose, WebView whiteRongWebView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.whiteActionClose = whiteActionClose;
    this.whiteRongWebView = whiteRongWebView;
  }

  public abstract void setWhiteEvent(@Nullable WhiteActivity.WhiteEvent whiteEvent);

  @Nullable
  public WhiteActivity.WhiteEvent getWhiteEvent() {
    return mWhiteEvent;
  }

  public abstract void setWhite(@Nullable WhiteViewModel white);

  @Nullable
  public WhiteViewModel getWhite() {
    return mWhite;
  }

  @NonNull
  public static ActivityWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_white into root when attachToRoot is true; otherwise root only
    // provides layout params.
    return ViewDataBinding.<ActivityWhiteBinding>inflateInternal(inflater, R.layout.activity_white, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent, so the inflated root is detached and gets no container layout params.
    return ViewDataBinding.<ActivityWhiteBinding>inflateInternal(inflater, R.layout.activity_white, null, false, component);
  }

  public static ActivityWhiteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWhiteBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view that is already the root of activity_white; the cast relies on the layout id
    // picking this type.
    return (ActivityWhiteBinding)bind(component, view, R.layout.activity_white);
  }
}
