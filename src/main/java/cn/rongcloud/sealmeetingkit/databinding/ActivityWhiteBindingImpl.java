/*
 * Concrete binding for activity_white that wires the close ImageView to the WhiteEvent variable.
 * The constructor maps the three views, creates one click listener with source id 1 and calls
 * invalidateAll; the first executeBindings then installs that listener because bit 0x4 is set. A
 * click reads mWhiteEvent at that moment and calls closeWhite if it is non-null, so replacing the
 * event later needs no new listener. setWhite only stores its value.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeetingkit.BR;
import cn.rongcloud.sealmeetingkit.R;

public class ActivityWhiteBindingImpl extends ActivityWhiteBinding implements cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the WebView is found by id (slot 2); the container (slot 0) and close button (slot
        // 1) are matched through binding tags, which is why the constructor clears those two tags.
        sViewsWithIds.put(R.id.white_rongWebView, 2);
    }
    // listeners
    private final View.OnClickListener mCallback10;

    public ActivityWhiteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityWhiteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.webkit.WebView) bindings[2]
            );
        this.container.setTag(null);
        this.whiteActionClose.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 1);
        // The listener must exist before this call because the rebind it schedules passes
        // mCallback10 to setOnClickListener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.white == variableId) {
            setWhite((cn.rongcloud.sealmeeting.ui.activity.white.WhiteViewModel) variable);
        }
        else if (BR.whiteEvent == variableId) {
            setWhiteEvent((cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setWhite(@Nullable cn.rongcloud.sealmeeting.ui.activity.white.WhiteViewModel White) {
        this.mWhite = White;
    }
    public void setWhiteEvent(@Nullable cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent WhiteEvent) {
        this.mWhiteEvent = WhiteEvent;
        synchronized(this) {
            // Marks only the whiteEvent bit, and executeBindings acts on 0x4 alone, so this rebind
            // clears the flags without re-setting the listener. Example: after the first pass the
            // flags are 0; setWhiteEvent makes them 0x2, hasPendingBindings turns true, and the
            // next pass sets them back to 0.
            mDirtyFlags |= 0x2L;
        }
        // Tells any registered OnPropertyChangedCallback that the whiteEvent property changed.
        notifyPropertyChanged(BR.whiteEvent);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and resets the flags under the lock, so a bit set by another thread during
            // the pass stays for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent whiteEvent = mWhiteEvent;
        if ((dirtyFlags & 0x4L) != 0) {

            this.whiteActionClose.setOnClickListener(mCallback10);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent whiteEvent = mWhiteEvent;
        // whiteEvent != null
        boolean whiteEventJavaLangObjectNull = false;



        // sourceId is not checked because this binding creates one click listener; a null event
        // makes the click a no-op.
        whiteEventJavaLangObjectNull = (whiteEvent) != (null);
        if (whiteEventJavaLangObjectNull) {


            whiteEvent.closeWhite();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
