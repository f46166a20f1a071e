/*
 * Lets the user report a problem with the bike whose code is passed to start, attaching a
 * description and pictures. The commit button is enabled only while the description is non-empty.
 * Pressing it builds a confirmation dialog whose confirm button posts the multipart report with
 * request tag 512. Any successful reply shows a message and closes the screen, and onLoginSuccess
 * sends the report again after hiding progress.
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
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.widget.CustomAlertDialog;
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
 * 问题上报界面
 */
@ContentView(R.layout.activity_problem_report)
public class ProblemReportActivity extends BaseActivity implements SelectPictureLayout.PictureSelectedListener {

    /**
     * Replaced in onCreate by the "code" extra; it is only used for display in initViews.
     */
    String code = "";

    @ViewInject(value = R.id.problem_report_tv)
    TextView reportText;
    @ViewInject(R.id.icwnl_content)
    InputContentWithNumberLayout contentInput;
    @ViewInject(R.id.tv_commit)
    TextView commitButton;
    @ViewInject(R.id.spl_pic)
    SelectPictureLayout picLayout;
    @ViewInject(R.id.tv_pic_size)
    TextView picSizeView;

    /**
     * The code travels as the "code" extra and is read back in onCreate before the views are
     * filled.
     */
    public static void start(Activity activity, String code) {
        Intent intent = new Intent(activity, ProblemReportActivity.class);
        intent.putExtra("code", code);
        activity.startActivity(intent);
    }

    private void submitReport() {
        showProgress();
        // This request carries only the pictures and the description.
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/use/back/fail/report");
        params.setMultipart(true);
        for (PhotoInfo photo : picLayout.getPicList()) {
            // Each picture becomes a file part named after the current time in milliseconds.
            params.addBodyParameter(System.currentTimeMillis() + "", new File(photo.c()));
        }
        params.addParameter("desc", contentInput.getText());
        // 512 tags the reply, but handleResponse does not check it, so any successful reply closes
        // the screen.
        params.post(new QbikeCallback<>(this, 512));
    }

    @Event({R.id.tv_commit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                // Submission goes only through the confirm button of the dialog, never directly
                // from this click.
                showSubmitDialog();
                break;
        }
    }

    public void initViews() {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("问题上报");
        // Shows the bike code with a 单车编号 prefix as a read-only label.
        reportText.setText("单车编号：" + code);

        picSizeView.setText(getString(R.string.upload_pic_description, "0", "4"));
    }

    @Override
    public void onLoginSuccess(LoginModel model) {
        hideProgress();
        // After a successful login the report is submitted again automatically.
        submitReport();
    }

    @Override
    public void onPictureSelected(List<PhotoInfo> photos) {
        picSizeView.setText(AppUtils.getString(R.string.upload_pic_description, photos.size(), 4));
    }

    @Override
    public void onLoginFailed() {
        hideProgress();
    }

    public void initListeners() {
        // Unlike the feedback screen, the picture layout here is given an extra drawable.
        picLayout.init(this, R.drawable.icon_close_lock);
        picLayout.setPictureSelectedListener(this);
        contentInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables commit for any non-empty description; deleting the last character
                // disables it again.
                if (s.length() > 0) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }
        });

    }

    public void showSubmitDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setButtonMode(0);
        dialog.setTitle("确认提交");
        dialog.setMessage("提交成功后，您的账户将被暂时冻结，我们将在24小时内解决问题并解冻您的账户。确认提交？");
        dialog.setConfirmButton("继续提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the progress indicator from submitReport is
                // not behind it.
                dialog.dismiss();
                submitReport();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void handleResponse(Message message) {
        hideProgress();
        AppUtils.showMessage("上报成功");
        // Finishes no matter which request replied, because only the report request is sent from
        // here.
        finish();
    }

    @Override
    public boolean handleResponseError(Message message) {
        hideProgress();
        // Only hides progress and leaves the error handling to the base class.
        return super.handleResponseError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // code must be set before initViews, which writes it into the report text.
        code = getIntent().getStringExtra("code");
        initViews();
        initListeners();
    }
}
