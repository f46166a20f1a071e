/*
 * Collects a bike number, a problem type, a description and optional pictures, then posts them
 * together as one multipart request. The bike number can be typed in, or it can be filled in by
 * the scan screen through the event-bus callback onEventMainThread. The type is the tag of
 * whichever radio button is checked. Pressing commit runs checkAndSubmit, which sends only when
 * all three text values are non-empty. handleResponse closes the screen when the reply tagged with
 * requestCode arrives.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.event.CodeResultEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.widget.InputContentWithNumberLayout;
import com.elnovia.qbike.widget.SelectPictureLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 问题反馈界面
 */
@ContentView(R.layout.activity_problem_feedback)
public class ProblemFeedbackActivity extends BaseActivity implements SelectPictureLayout.PictureSelectedListener {

    @ViewInject(value = R.id.et_bike_code)
    TextView bikeCodeView;
    @ViewInject(R.id.radioGroup)
    RadioGroup typeGroup;
    @ViewInject(R.id.icwnl_content)
    InputContentWithNumberLayout contentInput;
    @ViewInject(R.id.spl_pic)
    SelectPictureLayout picLayout;
    @ViewInject(R.id.tv_pic_size)
    TextView picSizeView;

    /**
     * 提交问题反馈
     */
    private final int requestCode = 1;

    /**
     * Starts empty, so checkAndSubmit refuses to submit until a radio button has been checked at
     * least once.
     */
    private String selectedType = "";

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProblemFeedbackActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 检查数据并提交
     */
    private boolean checkAndSubmit() {
        // Checks run in a fixed order and only the first missing field is reported; with both bike
        // number and type empty, the user sees only 请输入单车编号.
        if (TextUtils.isEmpty(bikeCodeView.getText())) {
            AppUtils.showMessage("请输入单车编号");
        } else if (TextUtils.isEmpty(selectedType)) {
            AppUtils.showMessage("请选择问题类型");
        } else if (TextUtils.isEmpty(contentInput.getText())) {
            AppUtils.showMessage("请输入问题说明");
        } else {
            submitFeedback();
            return true;
        }
        // Returns false whenever a prompt was shown instead of a request; the click handler
        // ignores the result.
        return false;
    }

    /**
     * 提交问题反馈
     */
    private void submitFeedback() {
        // The spinner shown here is hidden again by handleResponse or handleResponseError.
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/customer/service/problem/feedback");
        // Multipart is needed so picture files can travel in the body alongside the text fields.
        params.setMultipart(true);
        params.addParameter("bikeNum", bikeCodeView.getText().toString());
        params.addParameter("type", selectedType);
        for (PhotoInfo photo : picLayout.getPicList()) {
            // Each picture becomes a file part whose field name is the current time in
            // milliseconds.
            params.addBodyParameter(System.currentTimeMillis() + "", new File(photo.c()));
        }
        params.addParameter("desc", contentInput.getText());
        // requestCode comes back as message.what, which is how handleResponse recognises this
        // reply.
        params.post(new QbikeCallback<>(this, requestCode));
    }

    @Event({R.id.tv_commit, R.id.rl_scan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                // 检查字段并提交
                checkAndSubmit();
                break;
            case R.id.rl_scan:
                // 扫码输入车牌号
                ScanCodeActivity.start(this, true);
                break;
        }
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.radioGroup)
    private void onRadioGroupCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Reads the checked id from the group rather than the checkedId argument; the button's tag
        // string is what gets sent as the type.
        RadioButton radioButton = (RadioButton) findViewById(typeGroup.getCheckedRadioButtonId());
        selectedType = radioButton.getTag().toString();
    }


    public void initViews() {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("问题反馈");
        // Shows the counter as 0 of 4 before any picture is chosen.
        picSizeView.setText(getString(R.string.upload_pic_description, "0", "4"));
    }

    @Override
    public void onLoginSuccess(LoginModel model) {
        hideProgress();
    }

    @Override
    public void onPictureSelected(List<PhotoInfo> photos) {
        // Refreshes the counter on every selection; for example, three photos give the arguments 3
        // and 4.
        picSizeView.setText(AppUtils.getString(R.string.upload_pic_description, photos.size(), 4));
    }

    public void initPictureLayout() {
        picLayout.init(this);
        picLayout.setPictureSelectedListener(this);
    }

    @Override
    public void handleResponse(Message message) {
        hideProgress();
        switch (message.what) {
            // Only the submit reply is handled: a success message is shown and the screen closes.
            case requestCode:
                AppUtils.showMessage("提交成功");
                finish();
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message message) {
        hideProgress();
        switch (message.what) {
        }
        // No request-specific error handling happens here; the base class decides the result.
        return super.handleResponseError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initPictureLayout();
    }

    /**
     * eventbus回调，接收扫码返回数据
     */
    public void onEventMainThread(CodeResultEvent resultEvent) {
        // Overwrites anything the user typed with the scanned code.
        bikeCodeView.setText(resultEvent.getCode());
    }

}
