/*
 * A Switch subclass that adds no behaviour of its own, built from code or from an XML layout
 * through its two constructors.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
