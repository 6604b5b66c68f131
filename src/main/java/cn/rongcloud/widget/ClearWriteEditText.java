/*
 * Horizontal layout with an EditText that takes the free width and a text clear button that shows
 * only while the field has text. Hint and input type come from XML attributes; getText returns a
 * String, and text and focus listeners are forwarded to the inner field. Focus listeners get this
 * layout rather than the inner EditText as their view.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带清除按钮的输入框：有内容时显示清除按钮，getText 返回 String
 */
public class ClearWriteEditText extends LinearLayout {

    /**
     * The inner field; built in code, not inflated, so no layout resource is needed.
     */
    private final EditText editText;
    private final TextView clearButton;
    /**
     * Kept separately because the inner field holds a single focus listener, which fans out to
     * every entry here.
     */
    private final List<OnFocusChangeListener> focusChangeListeners = new ArrayList<>();

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The values are read by position in this array: index 0 is hint and index 1 is inputType.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        editText = new EditText(context);
        editText.setHint(array.getText(0));
        editText.setSingleLine(true);
        // Falls back to plain text when inputType is not set in XML.
        editText.setInputType(array.getInt(1, InputType.TYPE_CLASS_TEXT));
        // Recycled right after both reads, since the TypedArray must not be used afterwards.
        array.recycle();
        // Zero width with weight 1 makes the field fill whatever the button doesn't take.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = new TextView(context);
        clearButton.setText(R.string.rce_clear);
        clearButton.setTextColor(context.getColor(R.color.color_primary));
        // Padding is in raw pixels, not dp, so it looks smaller on denser screens.
        clearButton.setPadding(16, 8, 16, 8);
        // Hidden at first because the field starts empty, and GONE frees its width for the field.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged with length 0, which hides the button
                // again.
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows the length after each change, for example typing a shows it
                // and deleting back to empty hides it.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                for (OnFocusChangeListener listener : focusChangeListeners) {
                    // Listeners run in the order they were added and receive the outer layout, not
                    // the EditText.
                    listener.onFocusChange(ClearWriteEditText.this, hasFocus);
                }
            }
        });
    }

    /**
     * Never null; an empty field gives the empty string.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Attached to the inner field, alongside the internal watcher that toggles the button.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Listeners can only be added; there is no way to remove them.
     */
    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListeners.add(listener);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests go to the inner field, so focusing this view places the cursor in the
        // text.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
