/*
 * Collects a free-text problem report and posts it to the customer-service feedback endpoint.
 * onCreate sets up the title bar and a text watcher that enables the commit button only while the
 * input holds text. Tapping commit shows a progress indicator and sends a multipart POST. Both
 * response handlers hide the indicator, and a success also closes the screen.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.widget.InputContentWithNumberLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.icwnl_content)
    InputContentWithNumberLayout contentInput;

    @ViewInject(R.id.tv_commit)
    TextView commitButton;

    /**
     * Request code handed to the callback; handleResponse acts only on msg.what 1, the same value.
     */
    private final int requestType = 1;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    private void submitFeedback() {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.ride-share.example/api/route/biz/customer/service/problem/feedback");
        params.setMultipart(true);
        // type is the literal 1 here, not requestType, so changing one leaves the other as it is.
        params.addParameter("type", 1);
        params.addParameter("desc", contentInput.getText());
        params.post(new QbikeCallback<BaseModle>(this, requestType));
    }

    @Event(R.id.tv_commit)
    private void onClick(View view) {
        submitFeedback();
    }

    public void initTitleBar() {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("意见反馈");
    }

    public void initTextWatcher() {
        TextWatcher watch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so deleting back to an empty field disables commit
                // again.
                if (s.length() > 0) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }
        };
        contentInput.addTextWatcher(watch);
    }

    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        switch (msg.what) {
            // Success shows a toast and finishes; any other what value only hides progress.
            case 1:
                AppUtils.showMessage("提交成功");
                finish();
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        // Progress is hidden first so a failed post does not leave the indicator up, then the base
        // class decides the result.
        hideProgress();
        return super.handleResponseError(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both setups use the injected titleBar, contentInput and commitButton, so they run after
        // super.onCreate.
        initTitleBar();
        initTextWatcher();
    }
}
