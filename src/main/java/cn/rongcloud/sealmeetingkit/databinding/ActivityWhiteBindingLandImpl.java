/*
 * Second implementation of ActivityWhiteBinding for the activity_white layout id, working the same
 * way as ActivityWhiteBindingImpl. It maps the container, close button and WebView, creates one
 * click listener with source id 1, and installs it on the close button in the first
 * executeBindings pass after invalidateAll. A click calls closeWhite on whatever WhiteEvent is set
 * at that moment and does nothing when none is. setWhiteEvent marks bit 0x2 and requests a rebind;
 * setWhite only stores its value.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeetingkit.BR;
import cn.rongcloud.sealmeetingkit.R;

public class ActivityWhiteBindingLandImpl extends ActivityWhiteBinding implements cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 2 comes from the WebView id; slots 0 and 1 are matched through binding tags, and
        // mapBindings is sized 3 to hold all three.
        sViewsWithIds.put(R.id.white_rongWebView, 2);
    }
    // listeners
    private final View.OnClickListener mCallback12;

    public ActivityWhiteBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityWhiteBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.webkit.WebView) bindings[2]
            );
        this.container.setTag(null);
        // Clears the binding tags once the views are captured, so the tags are free again.
        this.whiteActionClose.setTag(null);
        setRootTag(root);
        // listeners
        mCallback12 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback12 is assigned, since the scheduled pass hands it to the close
        // button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-rebind bit; it overwrites the all-ones start value so only the 0x4 branch
                // of executeBindings fires.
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
        // Dispatches by BR id; an unknown id leaves both fields unchanged and returns false so the
        // caller can tell it was ignored.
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
            mDirtyFlags |= 0x2L;
        }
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
            // Copies and resets the flags under the lock, so a flag set by another thread during
            // the pass is kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent whiteEvent = mWhiteEvent;
        if ((dirtyFlags & 0x4L) != 0) {

            this.whiteActionClose.setOnClickListener(mCallback12);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent whiteEvent = mWhiteEvent;
        // whiteEvent != null
        boolean whiteEventJavaLangObjectNull = false;



        // Reads the field once into a local, so a concurrent setWhiteEvent cannot turn it null
        // between the check and the call.
        whiteEventJavaLangObjectNull = (whiteEvent) != (null);
        if (whiteEventJavaLangObjectNull) {


            whiteEvent.closeWhite();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
