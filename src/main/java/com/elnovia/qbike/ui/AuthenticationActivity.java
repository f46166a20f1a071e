/*
 * Real-name verification screen. Name and ID number must both be non-empty before they are posted
 * to the ID-auth endpoint with request code 100. On success it toasts the server message, returns
 * to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and records a tracking event. Errors go to the base
 * handling. Users without a mainland resident ID can switch to AuthenticationForeignerActivity
 * through a styled link.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {
    @ViewInject(R.id.name)
    EditText nameInput;

    @ViewInject(R.id.id_number)
    EditText idNumberInput;

    @ViewInject(R.id.auth_foreigner)
    TextView foreignerLink;

    @ViewInject(R.id.authentication_progres)
    ImageView progressImage;

    /**
     * The name is checked before the ID number, so with both empty only the name prompt appears.
     * TextUtils.isEmpty treats whitespace-only input as filled.
     */
    @Event({ R.id.authentication, R.id.auth_foreigner })
    private void onClick(View view) {
        switch (view.getId()) {
        case R.id.authentication:
            if (TextUtils.isEmpty(nameInput.getText().toString())) {
                AppUtils.showMessage("请输入姓名");
            } else if (TextUtils.isEmpty(idNumberInput.getText().toString())) {
                AppUtils.showMessage("请输入证件号");
            } else {
                submitAuthentication();
            }
            break;
        case R.id.auth_foreigner:
            Intent intent = new Intent(AuthenticationActivity.this,
                    AuthenticationForeignerActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Values are read at submit time and sent unmodified as fullName and idNumber. Request code
     * 100 is the value handleResponse switches on.
     */
    private void submitAuthentication() {
        showProgress();
        QBikeParams qBikeParams = new QBikeParams("https://api.rental.example/api/user/auth/id");
        qBikeParams.addParameter("fullName", nameInput.getText()
                .toString());
        qBikeParams.addParameter("idNumber", idNumberInput.getText()
                .toString());
        qBikeParams.post(new QbikeCallback<>(this, 100));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void handleResponse(Message message) {
        hideProgress();
        BaseModle baseModle;
        switch (message.what) {
        // message.obj is cast to BaseModle, so the callback for code 100 must deliver that type.
        // Its message text becomes the toast.
        case 100:
            baseModle = (BaseModle) message.obj;
            Toast.makeText(this, baseModle.message, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(AuthenticationActivity.this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task has every screen above it
            // finished, this one included, instead of a second main screen being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ToastUtils.trackEvent(R.string.string_talkingdata_0x1003);
            break;
        default:
            break;
        }
    }

    /**
     * Only hides the progress. Every code goes to the base class, whose return value is passed
     * through.
     */
    @Override
    public boolean handleResponseError(Message message) {
        hideProgress();
        switch (message.what) {
        default:
            return super.handleResponseError(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray,
                TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources(R.string.authentication);
        // Colors are passed as decimal strings of the packed ARGB int. The color, text and size
        // arrays are parallel, with one entry per fragment in the same order.
        String colorGray = String.valueOf(getResources().getColor(R.color.color_999999));
        String colorYellow = String.valueOf(getResources().getColor(R.color.color_ff6008));
        SpanUtils.appendStyledText(foreignerLink, new String[] { "无中华人民共和国居民身份证或身份验证无法通过请",
                "点击这里" },new String[]{colorGray,colorYellow}, new String[]{"12","12"});
        // The progress image is shown only while getCertification() returns 0; any other value
        // hides it.
        if (QBikeApplication.getInstance().getCertification() == 0) {
            progressImage.setVisibility(View.VISIBLE);
        } else {
            progressImage.setVisibility(View.GONE);
        }
    }

}
