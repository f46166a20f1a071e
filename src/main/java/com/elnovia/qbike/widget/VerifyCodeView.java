/*
 * Lays out a row of single-character EditText boxes, with spacer views between them, for typing a
 * verification code. The view is the TextWatcher and key listener of every box and moves focus
 * through focusIndex. Typing into the current box moves on to the next box and clears it. Delete
 * on an empty box steps back and clears the previous one. Typing that leaves every box filled
 * passes the joined text to the OnCodeCompleteListener. resetAndFocus and resetAndFocusNow clear
 * all boxes, set their input type and put focus back on the first box.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VerifyCodeView extends LinearLayout implements TextWatcher, View.OnKeyListener {
    private OnCodeCompleteListener endListener;
    private Context context;
    private LinearLayout.LayoutParams boxParams;
    private LinearLayout.LayoutParams dividerParams;
    private int codeLength;
    /**
     * Text colour for every box; no attribute changes it.
     */
    private int codeTextColor = Color.parseColor("#ff6008");
    private float itemWidth;
    private float itemHeight;
    private float textSize;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private List<EditText> codeInputs = new ArrayList<>();
    /**
     * Index of the box that typing should fill next. onTextChanged advances it, onKey steps it
     * back, and the reset methods set it to 0. It can reach the box count, which is why every use
     * checks the bounds.
     */
    private int focusIndex = 0;

    public VerifyCodeView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the boxes; with the one-argument constructor the list stays
     * empty and resetAndFocus or resetAndFocusNow throws on get(0).
     */
    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.code);
        this.codeLength = ar.getInteger(R.styleable.code_codeLength, 6);
        this.itemWidth = ar.getDimension(R.styleable.code_dividerWidth, 20.0F);
        this.itemHeight = ar.getDimension(R.styleable.code_itemHeight, 50.0F);
        this.textSize = ar.getDimension(R.styleable.code_itemTextSize, 20.0F);
        // The dividerWidth and itemHeight values read above are replaced by fixed sizes of 20 dp
        // and 40 dp. Of the attributes, only codeLength, itemTextSize and keyboardType take
        // effect.
        this.itemWidth = ScreenUtils.dpToPx(20.0F);
        this.itemHeight = ScreenUtils.dpToPx(40.0F);
        // getDimension returns the text size in pixels. It is converted to dp here because
        // setTextSize takes sp.
        this.textSize = ScreenUtils.pxToDp(this.textSize);
        this.inputType = ar.getInteger(R.styleable.code_keyboardType, this.inputType);
        // Boxes are squares with sides of itemHeight, and spacers are itemWidth wide. With the
        // default 6 boxes the row is 6 × 40 + 5 × 20 = 340 dp wide.
        this.boxParams = new LinearLayout.LayoutParams((int)this.itemHeight, (int)this.itemHeight);
        this.dividerParams = new LinearLayout.LayoutParams((int)this.itemWidth, (int)this.itemHeight);
        this.initInputs();
    }

    private void initInputs() {
        for(int i = 0; i < this.codeLength; ++i) {
            EditText edit = new EditText(this.context);
            edit.setCursorVisible(false);
            edit.setOnKeyListener(this);
            edit.setTextSize(this.textSize);
            edit.setInputType(this.inputType);
            edit.setTextColor(this.codeTextColor);
            edit.setPadding(0, 0, 0, 0);
            // Each box holds at most one character, so the joined code's length equals the number
            // of filled boxes.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            edit.addTextChangedListener(this);
            edit.setLayoutParams(this.boxParams);
            edit.setGravity(Gravity.CENTER);
            edit.setCursorVisible(false);
            edit.setBackgroundResource(R.drawable.edit_code_selector);
            // 通过反射替换光标样式
            try {
                // Sets TextView's private cursor field. If that fails, the exception is dropped
                // and the box keeps its default cursor.
                Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorField.setAccessible(true);
                cursorField.set(edit, R.drawable.edit_cursor_bg);
            } catch (Exception ignored) {
            }

            this.addView(edit);
            this.codeInputs.add(edit);
            // A spacer goes only between two boxes, never after the last one.
            if(i != this.codeLength - 1) {
                View view = new View(this.context);
                view.setLayoutParams(this.dividerParams);
                this.addView(view);
            }
        }

    }

    public void reset() {
        // Always switches to numeric input, whatever inputType the attributes set.
        this.resetAndFocus(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Restyles every box, not just the edited one: empty or whitespace-only boxes get the
        // selector background and filled boxes get shape_edit.
        for(EditText input : this.codeInputs) {
            if(TextUtils.isEmpty(input.getText().toString().trim())) {
                input.setBackgroundResource(R.drawable.edit_code_selector);
            } else {
                input.setBackgroundResource(R.drawable.shape_edit);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public String getVerificationCode() {
        StringBuffer verifyCode = new StringBuffer();
        for(EditText input : this.codeInputs) {
            verifyCode.append(input.getText().toString());
        }

        return verifyCode.toString();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText input = (EditText)v;
        // 删除键且当前框为空时，回退到上一个输入框
        if(keyCode == KeyEvent.KEYCODE_DEL && input.getText().length() == 0) {
            // Only the key-down event is handled, so one press steps back once. For example,
            // focusIndex 2 with box 2 empty becomes 1, and box 1 is focused and cleared.
            if(this.focusIndex != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                --this.focusIndex;
                if(this.focusIndex < this.codeInputs.size()) {
                    this.codeInputs.get(this.focusIndex).requestFocus();
                    this.codeInputs.get(this.focusIndex).setText("");
                }
            }
        }

        // Returning false lets the EditText handle the key as well.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only insertions count. Clearing a box, as the reset methods and the code below do, gives
        // count 0 and is ignored.
        if(start == 0 && count >= 1) {
            // A length equal to the box count means every box holds one character. The listener
            // then gets the code and focusIndex stays where it is.
            if(this.getVerificationCode().length() == this.codeInputs.size()) {
                if(this.endListener != null) {
                    this.endListener.onCodeComplete(this.getVerificationCode());
                }
            } else {
                String value;
                if(this.focusIndex < this.codeInputs.size()) {
                    value = this.codeInputs.get(this.focusIndex).getText().toString().trim();
                } else {
                    value = "";
                }

                // The current box is still empty, so focus stays on it. Past the last box,
                // focus stays where the user typed.
                if(TextUtils.isEmpty(value) && this.focusIndex < this.codeInputs.size()) {
                    this.codeInputs.get(this.focusIndex).requestFocus();
                } else if(this.focusIndex < this.codeInputs.size()) {
                    // For example, focusIndex 2 with box 2 just filled moves to 3, and box 3 is
                    // cleared and focused.
                    ++this.focusIndex;
                    if(this.focusIndex < this.codeInputs.size()) {
                        this.codeInputs.get(this.focusIndex).setText("");
                        this.codeInputs.get(this.focusIndex).requestFocus();
                    }
                }
            }
        }

    }

    public void setEndListener(OnCodeCompleteListener listener) {
        this.endListener = listener;
    }

    public void resetAndFocus(final int inputType) {
        this.focusIndex = 0;

        for(EditText input : this.codeInputs) {
            input.setBackgroundResource(R.drawable.edit_code_selector);
            input.setText("");
            input.setInputType(inputType);
        }

        // Focus and the keyboard toggle run 100 ms later from box 0's message queue. The setText
        // calls above fire onTextChanged with count 0, so they move no focus.
        this.codeInputs.get(0).postDelayed(new Runnable() {
            @Override
            public void run() {
                VerifyCodeView.this.codeInputs.get(0).requestFocus();
                InputMethodManager imm = (InputMethodManager)VerifyCodeView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // As a toggle this can hide a keyboard as well as show it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100L);
    }

    /**
     * Same reset as resetAndFocus, without the delay. restartInput makes the input method pick up the new
     * inputType.
     */
    public void resetAndFocusNow(final int inputType) {
        this.focusIndex = 0;

        for(EditText input : this.codeInputs) {
            input.setBackgroundResource(R.drawable.edit_code_selector);
            input.setText("");
            input.setInputType(inputType);
        }

        this.codeInputs.get(0).requestFocus();
        InputMethodManager imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.restartInput(this.codeInputs.get(0));
    }

    /**
     * Called each time a typed character leaves every box filled.
     */
    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }
}
