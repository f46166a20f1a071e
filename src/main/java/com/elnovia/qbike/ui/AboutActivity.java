/*
 * Shows the about page and lets the user phone the number held in the tel_phone string resource
 * after confirming in a dialog.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elnovia.qbike.R;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.contact_tel_linear})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_tel_linear:
                showCallDialog();
                break;

        }
    }

    /**
     * The call button dismisses the dialog first and then starts ACTION_CALL with a tel: URI. On
     * Android this places the call directly and requires the CALL_PHONE permission.
     */
    public void showCallDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setButtonMode(0);
        dialog.addTextView(getResources().getString(R.string.tel_phone), android.view.Gravity.CENTER);
        dialog.setConfirmButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.tel_phone)));
                startActivity(intent);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleBar is inherited from BaseActivity and is used only after super.onCreate has
        // returned.
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("关于我们");
    }

}
