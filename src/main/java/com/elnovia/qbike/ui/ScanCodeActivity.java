/*
 * Runs a barcode scan screen on top of the CaptureActivity base and turns a decoded QR link into a
 * 12-digit bike id. Depending on returnData, the id is either posted over EventBus to whoever is
 * waiting for it, or used to open OpenLockActivity directly. onCreate sets up the views, registers
 * with EventBus, reads the mode flag, hands the injected viewfinder, preview and status views to
 * the base, and asks for camera permission. The permission result either restarts this screen or
 * shows a dialog that leads to the app settings. Every restart passes returnData along, and so
 * does the manual-entry button, so the chosen mode is kept.
 */
package com.elnovia.qbike.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.event.CodeResultEvent;
import com.elnovia.qbike.model.event.LoginInfoEvent;
import com.elnovia.qbike.net.ResponseObserver;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.ScanCodeView;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.capture)
public class ScanCodeActivity extends CaptureActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ResponseObserver {

    @ViewInject(R.id.viewfinder_view)
    private ScanCodeView viewfinderView;
    @ViewInject(R.id.preview_view)
    private SurfaceView previewView;
    @ViewInject(R.id.status)
    private TextView statusView;
    @ViewInject(R.id.open_flashlight)
    private TextView flashlightText;

    protected Context context = null;

    protected TitleBarLayout titleBar = null;

    /**
     * Torch state kept locally, never read back from the camera; it starts false, so the first tap
     * turns the torch on, and onClick flips it after each tap.
     */
    private boolean flashlightOn;

    /**
     * True when the scanned id is to be posted as a CodeResultEvent, false when the scan goes
     * straight to the unlock screen; onCreate fills it from the isBackData extra, defaulting to
     * false.
     */
    boolean returnData;



    /**
     * Launches a fresh scanner, storing the mode under the extra key isBackData that onCreate
     * reads back.
     */
    public static void start(Context context, boolean isBackData) {
        Intent intent = new Intent();
        intent.setClass(context, ScanCodeActivity.class);
        intent.putExtra("isBackData", isBackData);
        context.startActivity(intent);
    }

    @Event(value = {R.id.open_flashlight, R.id.input_code_unlock, R.id.back})

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_flashlight: {
                // The icon and label always show the action the next tap performs, so turning the
                // torch off sets the "open flashlight" text and turning it on sets the "close
                // flashlight" text.
                if (flashlightOn) {
                    cameraManager.setTorch(false);
                    Drawable drawable=getResources().getDrawable(R.drawable.icon_scan_close_flashlight);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    flashlightText.setCompoundDrawables(null,drawable,null,null);
                    flashlightText.setText("打开手电筒");
                } else {
                    cameraManager.setTorch(true);
                    Drawable drawable=getResources().getDrawable(R.drawable.icon_scan_open_flashlight);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    flashlightText.setCompoundDrawables(null,drawable,null,null);
                    flashlightText.setText("关闭手电筒");
                }
                flashlightOn = !flashlightOn;
                break;
            }

            case R.id.input_code_unlock: {
                // Passes the current mode on so a manually entered code is handled the same way as
                // a scanned one.
                ManualUnlockActivity.start(this, returnData);
                break;
            }

            case R.id.back: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // xUtils sets the layout from @ContentView and fills the @ViewInject fields here, so every
        // findViewById call and the setters below depend on this step coming first.
        x.view().inject(this);


        // Needed for both onEventMainThread handlers to be called; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // 头部栏
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        // The layout may have no title bar, so the listener is attached only when one is found.
        if (titleBar != null) {
            titleBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    AppUtils.hideKeyboard(ScanCodeActivity.this);
                }
            });

        }
        returnData = getIntent().getBooleanExtra("isBackData", false);

        ImageView back= (ImageView) findViewById(R.id.back);
        TextView title= (TextView) findViewById(R.id.title_content);
        if (returnData) {
            title.setText("扫描二维码");
        } else {
            title.setText("扫码开锁");
        }

        // One listener serves both the back icon and the title text, and both simply close the
        // screen.
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        back.setOnClickListener(listener);
        title.setOnClickListener(listener);

        // The injected views are handed to the CaptureActivity base before the permission request
        // that may restart the screen.
        setViewfinderView(viewfinderView);
        setPreview(previewView);
        setStatusView(statusView);

        // Request code 100 is not read by the grant or deny handlers. Before Android M nothing is
        // requested and no result callback arrives.
        requestCameraPermission(100, new String[]{Manifest.permission.CAMERA});

        // Sets result code 100 when the screen is created, before any scan happens.
        setResult(100);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    /**
     * Returns the permissions not yet granted, in input order; the list is empty when all are
     * granted or none are passed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public List<String> getDeniedPermissions(String... permissions){
        List<String> deniedPermissionList = new ArrayList<>();
        for(String permission: permissions){
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }

    public void onLoggedIn(LoginModel model) {

    }

    public void onLoginFailed() {

    }

    // Restarts the scanner so the camera is opened again with the granted permission
    public void onPermissionGranted(int requestCode) {
        finish();
        start(this, returnData);
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void requestCameraPermission(int requestCode, String[] permissions) {
        // On older platforms permissions are granted at install, so nothing is asked and the
        // scanner keeps running.
        if(AppUtils.isMarshmallowOrAbove()){
            List<String> deniedPermissions = getDeniedPermissions(permissions);
            // Only the missing permissions are requested; when the list is empty no dialog appears
            // and onRequestPermissionsResult is not called.
            if(deniedPermissions.size() > 0)
                ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        }
    }

    /**
     * A null or empty message falls back to the notifyMsg string resource. Both buttons dismiss
     * the dialog and close the screen, and the confirm button opens the app settings page first.
     */
    public void showSettingsDialog(String message) {
        if(message == null || message.equals("")){
            message = getResources().getString(R.string.notifyMsg);
        }
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setButtonMode(0);
        dialog.setMessage(message);
        dialog.setConfirmButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAppSettings();
                finish();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    public void openAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings page at this app's own details screen.
        intent.setData(Uri.parse("package:"+getPackageName()));
        startActivity(intent);
    }

    /**
     * Logs the missing camera permission and offers the settings dialog, whose text asks the user
     * to enable it.
     */
    public void onPermissionDenied(int requestCode) {
        Log.d("capture", "没有开启摄像头权限");
        showSettingsDialog("没有开启摄像头权限 去设置？");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
        // Any single non-granted entry counts as denied, and so does an empty grantResults array,
        // an interrupted request.
        boolean granted = grantResults.length > 0;
        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        if(granted){
            onPermissionGranted(requestCode);
        }
        else{
            onPermissionDenied(requestCode);
        }
    }

    @Override
    public void handleDecodeInternally(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {
        CharSequence content = resultHandler.getDisplayContents();
        Log.d("capture", "content: " + content.toString());
        String con = content.toString();
        if (TextUtils.isEmpty(con)) {
            Toast.makeText(this, "二维码不正确哦～", Toast.LENGTH_SHORT).show();
            finish();
            start(this, returnData);
            return;
        }
        if ((con.startsWith("http://") || con.startsWith("https://")) && con.contains("api.service.example/api?bikeId=")) {
            // find() returns the earliest run of twelve consecutive digits anywhere in the string;
            // from a longer run it takes only the first twelve.
            Pattern p = Pattern.compile("\\d{12}");
            Matcher m = p.matcher(con);
            if (m.find()) {
                String code = m.group();
                if (returnData) {
                    // This screen is registered too, so its own CodeResultEvent handler receives
                    // this post and closes the scanner.
                    EventBus.getDefault().post(new CodeResultEvent(code));
                } else {
                    ToastUtils.trackEvent(R.string.string_talkingdata_0x1007);
                    Intent intent = new Intent();
                    intent.setClass(ScanCodeActivity.this, OpenLockActivity.class);
                    // The id goes to the unlock screen under the extra key bikeId, and the scanner
                    // closes behind it.
                    intent.putExtra("bikeId", code);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(this, "二维码不正确哦～", Toast.LENGTH_SHORT).show();
                finish();
                start(this, returnData);
            }
        } else {
            Toast.makeText(this, "二维码不正确哦～", Toast.LENGTH_SHORT).show();
            finish();
            start(this, returnData);
        }
    }

    /**
     * No request is sent from this screen, so these ResponseObserver callbacks hold no logic and
     * return fixed flags.
     */
    @Override
    public void handleResponse(Message msg) {

    }

    @Override
    public boolean handleResponseError(Message msg) {
        return true;
    }

    @Override
    public boolean handleSessionTimeout(Message msg) {
        return true;
    }

    @Override
    public boolean handleTipError(Message msg) {
        return false;
    }

    @Override
    public boolean handleQbaoLoginError(Message msg) {
        return false;
    }

    /**
     * Closes the scanner whenever any CodeResultEvent is posted, including the one this screen
     * sends in return mode.
     */
    public void onEventMainThread(CodeResultEvent event) {
        finish();
    }

    /**
     * onLoggedIn and onLoginFailed are empty here, so a login result only shows the success or
     * failure message.
     */
    public void onEventMainThread(LoginInfoEvent event) {
        if (event.isLogin) {
            onLoggedIn(event.model);
            AppUtils.showMessage("登录成功");
        } else {
            AppUtils.showMessage("登录失败");
            onLoginFailed();
        }
    }
}
