/*
 * Shows the user agreement layout and puts a close image on the right of the title bar; tapping
 * that image finishes the screen.
 */
package com.elnovia.qbike.ui;

import android.os.Bundle;
import android.view.View;

import com.elnovia.qbike.R;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;

/**
 * 用户协议界面
 */
@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right-hand button, not the left, is the way out of this screen.
        titleBar.setRightResource(R.drawable.login_close, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("用户协议");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
