/*
 * Stand-in for the IM kit (the SDK can't be had): an action of the conversation screen's
 * multi-select bar, with its icon.
 */
package io.rong.imkit.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

public interface IClickActions {

    Drawable obtainDrawable(Context context);

    void onClick(Fragment currentFragment);
}
