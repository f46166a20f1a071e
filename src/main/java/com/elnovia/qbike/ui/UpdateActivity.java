/*
 * Hosts the app update dialog. On creation it registers itself as the AppUpdater listener and
 * shows the dialog, and when the dialog is dismissed the screen finishes after a short delay.
 */
package com.elnovia.qbike.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.AppUpdater;

import org.xutils.view.annotation.ContentView;

/**
 * 检查更新
 */
@ContentView(R.layout.update_activity)
public class UpdateActivity extends BaseActivity implements AppUpdater.UpdateListener{

    /**
     * Registers this screen for onDismiss and shows the update dialog; onDismiss then closes it.
     */
    public void showUpdateDialog() {
        AppUpdater.getInstance().setListener(this);
        AppUpdater.getInstance().showUpdateDialog(this);
    }

    @Override
    public void onDismiss() {
        // finish is posted to this thread's looper with a 10 ms delay rather than called inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }

    @Override
    public void handleResponse(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpdateDialog();
    }
}
