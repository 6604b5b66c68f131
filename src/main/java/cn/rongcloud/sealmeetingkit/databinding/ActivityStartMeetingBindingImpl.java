/*
 * Concrete binding for activity_start_meeting that locates the seven views and the root
 * RelativeLayout, passes them to ActivityStartMeetingBinding, and keeps the dirty-flag state used
 * by the rebind cycle. The constructor maps the views, clears the root tag and calls
 * invalidateAll, which schedules one executeBindings pass. That pass only resets the flags. Both
 * variable setters store their value for the getters without touching the flags, so changing a
 * variable updates no view.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeetingkit.BR;
import cn.rongcloud.sealmeetingkit.R;

public class ActivityStartMeetingBindingImpl extends ActivityStartMeetingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, with slot 0 left for the root, so
        // mapBindings with size 8 yields [root, title bar, name, code, use-self-code, video,
        // audio, join]. For example, start_meeting_code lands in slot 3, which the private
        // constructor casts to EditText and passes as startMeetingCode.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.start_title_bar, 1);
        sViewsWithIds.put(R.id.start_meeting_name, 2);
        sViewsWithIds.put(R.id.start_meeting_code, 3);
        sViewsWithIds.put(R.id.start_meeting_use_self_code, 4);
        sViewsWithIds.put(R.id.start_meeting_video, 5);
        sViewsWithIds.put(R.id.start_meeting_audio, 6);
        sViewsWithIds.put(R.id.start_meeting_join, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityStartMeetingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the filled array that the private
        // constructor consumes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityStartMeetingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (cn.rongcloud.sealmeeting.ui.widget.ListItemSwitchButton) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[2]
            , (cn.rongcloud.sealmeeting.ui.widget.ListItemSwitchButton) bindings[4]
            , (cn.rongcloud.sealmeeting.ui.widget.ListItemSwitchButton) bindings[5]
            , (cn.rongcloud.sealmeeting.ui.widget.CustomTitleBar) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the marker tag mapBindings used to find the root layout, leaving the tag free for
        // other use.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit so hasPendingBindings reports true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the only bit this class sets; it replaces the all-ones initial value.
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
        // Returns true only for the two variable ids this layout declares; any other id changes
        // nothing and reports false.
        boolean variableSet = true;
        if (BR.startMeetingViewModel == variableId) {
            setStartMeetingViewModel((cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingViewModel) variable);
        }
        else if (BR.meetingValue == variableId) {
            setMeetingValue((cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity.MeetingValue) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStartMeetingViewModel(@Nullable cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingViewModel StartMeetingViewModel) {
        this.mStartMeetingViewModel = StartMeetingViewModel;
    }
    public void setMeetingValue(@Nullable cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity.MeetingValue MeetingValue) {
        this.mMeetingValue = MeetingValue;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so every change notification
        // returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
