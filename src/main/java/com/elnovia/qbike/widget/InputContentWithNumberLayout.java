/*
 * A compound input box that inflates an edit field and a counter label into this LinearLayout. It
 * reads a maximum length (default 100) and a placeholder from XML attributes. It caps input with a
 * length filter and registers itself as a text watcher, so the counter shows the current length
 * against the maximum after each edit.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;

public class InputContentWithNumberLayout extends LinearLayout implements TextWatcher {
    /**
     * Kept when the maxLength attribute is absent; also shown as the denominator of the counter.
     */
    private int maxLength = 100;
    private TextView numberView;
    private EditText editText;
    private String hint = "";

    public InputContentWithNumberLayout(Context context) {
        this(context, null);
    }

    public InputContentWithNumberLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputContentWithNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputContentWithNumberLayout, defStyleAttr, 0);
        maxLength = a.getInt(R.styleable.InputContentWithNumberLayout_maxLength, 100);
        hint = a.getString(R.styleable.InputContentWithNumberLayout_placeholder);
        View contentView = LayoutInflater.from(context).inflate(R.layout.input_content_with_number_layout, this, true);
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        editText = (EditText) contentView.findViewById(R.id.et_content);
        numberView = (TextView) contentView.findViewById(R.id.tv_number);
        editText.setHint(hint);
        // The filter applies to typed, pasted and setText input, so text longer than maxLength is
        // cut off.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
        // Recycled only after every attribute has been read.
        a.recycle();
        this.addTextWatcher(this);
        // Shows the zero count before any text is entered.
        setLength(0);
    }

    private void setLength(int length) {
        // For 12 characters with the default maximum this shows "12/100字".
        numberView.setText(length + "/" + maxLength + "字");
    }

    /**
     * Added watchers run alongside this view's own counter watcher rather than replacing it.
     */
    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts raw length, spaces included, though getText returns trimmed text.
        setLength(s.length());
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

}
