/*
 * Placeholder for empty lists, built in code as a centred message above a button. setState picks
 * the texts: 1 shows the load-failure pair, and any other value shows the no-data pair. A click
 * passes the current state to the listener so it can tell a retry from a refresh.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表空页面：状态1为加载失败，状态3为暂无数据；按钮点击交给监听者（通常为重新加载）
 */
public class EmptyViewLayout extends LinearLayout {

    private final TextView messageView;
    private final Button button;
    private int state = 3;
    private OnButtonClickListener buttonClickListener;

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
        button = new Button(context);
        addView(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(v, state);
                }
            }
        });
        // Fills in the texts for the default state 3 so the view is never blank.
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        messageView.setText(state == 1 ? "网络开小差～" : "暂无数据");
        button.setText(state == 1 ? "重新加载" : "刷新");
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, int state);
    }
}
