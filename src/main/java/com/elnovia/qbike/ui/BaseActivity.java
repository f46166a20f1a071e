/*
 * Base for the app's screens. onCreate injects the annotated layout, views and handlers, registers
 * with EventBus, wires the title bar's left button to go back, and collects every EditText in the
 * window. Those EditTexts drive dispatchTouchEvent, which hides the keyboard when a touch lands
 * outside all of them. One lazily created loading dialog serves both showProgress and
 * hideProgress. Permission results and login events end in overridable hooks, and the
 * ResponseObserver methods have default return values that subclasses can override or return
 * through super.
 */
package com.elnovia.qbike.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.event.LoginInfoEvent;
import com.elnovia.qbike.net.ResponseObserver;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.LoadingDialog;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        ResponseObserver {
    protected Context context = null;
    protected TitleBarLayout titleBar = null;
    private LoadingDialog progressDialog;
    /**
     * Built by collectEditTexts during onCreate and reset to null in onDestroy. It is also null
     * when no EditText was found.
     */
    public ArrayList<View> editTexts;

    /**
     * Walks the view tree depth first, adding each EditText child to editTexts, which is created
     * on the first match. The list is never cleared here, so a second call appends the same views
     * again; the method returns null when no EditText exists.
     */
    private List<View> collectEditTexts(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof EditText) {
                    if (editTexts == null) {
                        editTexts = new ArrayList<>();
                    }
                    editTexts.add(v);
                }
                collectEditTexts(v);
            }
        }
        return editTexts;
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
     * the result is assigned, not here.
     */
    protected final <T extends View> T findViewOf(View container, @IdRes int resId) {
        //noinspection unchecked
        return (T) container.findViewById(resId);
    }

    /**
     * Creates the dialog once, on first use; showProgress and hideProgress both go through here.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
    }

    public void onPermissionsGranted(int requestCode) {

    }

    /**
     * Asks only for permissions not yet granted, and only when AppUtils.isMarshmallowOrAbove() is
     * true. If all are already granted, nothing is requested and neither onPermissionsGranted nor
     * onPermissionsDenied is called. For example, with CAMERA granted and a location permission
     * denied, only the location permission is requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestMissingPermissions(int requestCode, String[] permissions) {
        if (AppUtils.isMarshmallowOrAbove()) {
            List<String> permissionsList = getDeniedPermissions(permissions);
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
            }
        }
    }

    public void onLoginSuccess(LoginModel model) {

    }

    /**
     * A null or empty message falls back to the notifyMsg string. The confirm button dismisses the
     * dialog and opens this app's system settings page; the cancel button only dismisses it.
     */
    public void showSettingsDialog(String msg) {
        if (msg == null || msg.equals("")) {
            msg = getResources().getString(R.string.notifyMsg);
        }
        final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setButtonMode(0);
        alertDialog.setMessage(msg);
        alertDialog.setConfirmButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openAppSettings();
            }
        });
        alertDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Uses request code 0, so the results reach the permission hooks as 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestMissingPermissions(String... permissions) {
        requestMissingPermissions(0, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public List<String> getDeniedPermissions(String... permissions) {
        List<String> permissionsList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        return permissionsList;
    }

    public void onLoginFailed() {

    }

    public void onPermissionsDenied(int requestCode) {
    }

    /**
     * Targets the settings details page of this app through a package: URI built from its own
     * package name.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    /**
     * A call while the dialog is already showing does nothing. An exception thrown by show is
     * printed and swallowed, so the caller carries on.
     */
    public void showProgress() {
        initProgressDialog();
        if (!progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only for an EditText when the touch falls strictly outside its window bounds;
     * null or any other view gives false. The bounds are exclusive: a view at left 100 with width
     * 200 has its right edge at 300, so a touch at x 300 counts as outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ACTION_DOWN is examined, and every path still passes the event to super, so hiding the
     * keyboard never consumes a touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // With no collected EditTexts, it falls back to testing the currently focused view.
            if (editTexts == null || editTexts.size() == 0) {
                if (isTouchOutsideEditText(this.getCurrentFocus(), ev)) {
                    AppUtils.hideKeyboard(this);
                }
                return super.dispatchTouchEvent(ev);
            }

            // A touch inside any collected EditText keeps the keyboard open. A touch missing all
            // of them hides it, provided a focused view is attached to a window.
            for (View v : editTexts) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                if (ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom) {
                    return super.dispatchTouchEvent(ev);
                }
            }
            if (this.getCurrentFocus() != null
                    && this.getCurrentFocus().getWindowToken() != null) {
                AppUtils.hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The ResponseObserver defaults: handleResponseError and handleSessionTimeout return true, and
     * handleTipError and this method return false. Subclasses that call super get these values
     * back.
     */
    @Override
    public boolean handleQbaoLoginError(Message msg) {
        return false;
    }

    /*以下方法表示响应处理逻辑*/
    @Override
    public void handleResponse(Message msg) {
    }

    @Override
    public boolean handleResponseError(Message msg) {
        return true;
    }

    @Override
    public boolean handleTipError(Message msg) {
        return false;
    }

    @Override
    public boolean handleSessionTimeout(Message msg) {
        return true;
    }

    /**
     * Calls initProgressDialog first, so the dialog exists afterwards even if it was never shown.
     * It is dismissed only while showing, and any exception is printed and swallowed.
     */
    public void hideProgress() {
        initProgressDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * inject sets the content view and fills the injected fields, so the title bar lookup and the
     * EditText scan must come after it. Subclass onCreate code runs after this and finds titleBar
     * ready; the left button goes back and then hides the keyboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        x.view().inject(this);
        EventBus.getDefault().register(this);
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    AppUtils.hideKeyboard(BaseActivity.this);
                }
            });
        }
        getEditTexts();
    }

    /**
     * Unregisters before the superclass tears down, matching the register in onCreate, and drops
     * the collected EditTexts.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        editTexts = null;
        super.onDestroy();
    }

    public List<View> getEditTexts() {
        return collectEditTexts(getWindow().getDecorView());
    }


    /**
     * Because of its onEventMainThread name, EventBus calls this on the main thread for each
     * posted LoginInfoEvent. On success the hook runs before the message; on failure the message
     * comes first.
     */
    public void onEventMainThread(LoginInfoEvent info) {
        if (info.isLogin) {
            onLoginSuccess(info.model);
            AppUtils.showMessage("登录成功");
        } else {
            AppUtils.showMessage("登录失败");
            onLoginFailed();
        }
    }

    /**
     * Every runtime permission request made by this activity or a subclass ends here, including
     * the camera request in AuthenticationForeignerActivity. The request code reaches the hook
     * unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One non-granted result makes the whole request count as denied. An empty result array,
        // an interrupted request, grants nothing.
        boolean permissionGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        if (permissionGranted) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }

    }


}
