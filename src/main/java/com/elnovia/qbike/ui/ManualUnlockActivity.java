/*
 * Lets a rider type a bike number by hand and then either starts an unlock with it or hands it
 * back to a waiting screen. The mode comes from the boolean extra that start() puts in the launch
 * intent, which onCreate reads into isBackData. onCreate also titles the screen by that mode and
 * adds a text watcher that enables OK only while the field is non-empty. The flashlight button
 * toggles a torch through the legacy Camera API. The opened Camera is kept in a field between
 * turning the torch on and off, and onDestroy releases it if it is still open.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.event.CodeResultEvent;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_manual_unlock)
public class ManualUnlockActivity extends BaseActivity {
    @ViewInject(R.id.open_flashlight)
    ImageView flashlightButton;
    @ViewInject(R.id.input_code_unlock)
    EditText codeInput;
    @ViewInject(R.id.warn_info_tv)
    TextView warnText;
    @ViewInject(R.id.ok)
    TextView okButton;
    @ViewInject(R.id.ok_fragment)
    FrameLayout okLayout;

    /**
     * True when the screen was launched to return the typed code rather than unlock. It is read
     * once in onCreate from the extra that start() sets, and is false when the extra is absent.
     */
    boolean isBackData;

    @Event(value = {R.id.ok, R.id.open_flashlight})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // In return mode the code goes out as a CodeResultEvent, the same event type that
                // onEventMainThread answers with finish(), so this screen closes after handing the
                // code back. Otherwise the text is passed to OpenLockActivity under the "bikeId"
                // extra, which that screen reads.
                if (isBackData) {
                    EventBus.getDefault().post(new CodeResultEvent(codeInput.getText().toString()));
                } else {
                    ToastUtils.trackEvent(R.string.string_talkingdata_0x1009);
                    Intent intent = new Intent();
                    intent.setClass(this, OpenLockActivity.class);
                    intent.putExtra("bikeId", codeInput.getText().toString());
                    this.startActivity(intent);
                }
                break;
            case R.id.open_flashlight:
                // flashlightOn starts false, so the first tap takes the else branch and turns the
                // torch on.
                if (flashlightOn) {
                    flashlightButton.setImageResource(R.drawable.icon_manual_close_flashlight);
                    turnOffFlashlight();
                } else {
                    flashlightButton.setImageResource(R.drawable.icon_manual_open_flashlight);
                    turnOnFlashlight();
                }
                flashlightOn = !flashlightOn;
                break;
        }
    }

    boolean flashlightOn;
    Camera camera;

    private void turnOnFlashlight() {

        try {
            // Reuses a camera that is still open. turnOffFlashlight nulls the field after release,
            // so the next tap opens a fresh one.
            if (camera == null) {
                camera = Camera.open();
            }
            // A preview needs a target, and an off-screen SurfaceTexture gives it one without any
            // preview view in this layout.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();

            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void start(Context context, boolean isBackData) {
        Intent intent = new Intent();
        intent.setClass(context, ManualUnlockActivity.class);
        intent.putExtra("isBackData", isBackData);
        context.startActivity(intent);
    }

    private void turnOffFlashlight() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // Preview is stopped and the camera released so it can be opened again. Clearing the
            // field is what onDestroy tests to skip a second release.
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBackData = getIntent().getBooleanExtra("isBackData", false);

        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        if (isBackData) {
            titleBar.setMiddResources("输入单车编号");
            warnText.setVisibility(View.GONE);
        } else {
            titleBar.setMiddResources(R.string.manual_lock);
            okButton.setText("请仔细核对车辆编号,确认开锁");
        }

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, including deleting the last character, greys out the OK frame and
                // disables the button; any character enables it.
                if (TextUtils.isEmpty(s.toString())) {
                    okLayout.setBackgroundResource(R.drawable.login_next_normal);
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                    okLayout.setBackgroundResource(R.drawable.login_next_press);
                }
            }
        });
        // The watcher fires only on later edits, so the button has to start disabled for the
        // initially empty field.
        okButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // A torch left on is switched off, so the camera is released with the screen
        if (camera != null) {
            turnOffFlashlight();
        }
        super.onDestroy();
    }

    /**
     * Closes on any CodeResultEvent that EventBus delivers here, including the one this screen's
     * OK posts in return mode.
     */
    public void onEventMainThread(CodeResultEvent event) {
        finish();
    }
}
