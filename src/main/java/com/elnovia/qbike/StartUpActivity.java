/*
 * Splash screen shown at launch. onCreate starts the Getui push service, requests the phone-state
 * permission, picks a stored or bundled splash image and starts a countdown. When the countdown
 * ends, or the skip area is tapped, jumpToNext opens MainActivity if the "is_guide" flag is set
 * and GuideActivity otherwise. Tapping the image when a link is stored cancels the countdown and
 * opens that link in HtmlShowActivity instead. countDown and prefs are shared by these paths and
 * are set in onCreate before any of them can run.
 */
package com.elnovia.qbike;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.service.GetuiIntentService;
import com.elnovia.qbike.service.GetuiPushService;
import com.elnovia.qbike.ui.BaseActivity;
import com.elnovia.qbike.ui.GuideActivity;
import com.elnovia.qbike.ui.HtmlShowActivity;
import com.elnovia.qbike.ui.MainActivity;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.CountdownTimer;
import com.elnovia.qbike.utils.PreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_up)
public class StartUpActivity extends BaseActivity {

    @ViewInject(R.id.welcome_img)
    ImageView welcomeImg;
    @ViewInject(R.id.tv_count_down)
    TextView countDownText;
    @ViewInject(R.id.ll_jump)
    LinearLayout jumpLayout;

    private CountdownTimer countDown;
    /**
     * Seconds before auto-advance: 3 with a remote image, lowered to 2 in initStartUpImage when no
     * image URL is stored.
     */
    private int countDownSeconds = 3;
    private boolean showSplash = true;
    private PreferenceUtils prefs;

    /**获取权限列表
     */
    protected String[] permissions ={
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};



    /**
     * Chooses the splash content from the stored "startup_img_url". With a URL, the skip area is
     * shown and the image is loaded from it. With none, the bundled background is used, the skip
     * area is hidden and the wait is shortened. This method also sets prefs, which onClick reads.
     */
    private void initStartUpImage() {
        prefs = PreferenceUtils.getInstance();
        String imageUrl = prefs.getString("startup_img_url", "");
        welcomeImg.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            jumpLayout.setVisibility(View.VISIBLE);
            x.image().bind(welcomeImg, imageUrl);
        } else {
            // Takes effect because startCountDown reads countDownSeconds only after this method
            // has run in onCreate.
            countDownSeconds = 2;
            jumpLayout.setVisibility(View.GONE);
            welcomeImg.setImageResource(R.drawable.activity_splash_background);
        }
    }

    /**
     * Both branches finish this activity, so Back from the next screen does not return to the
     * splash.
     */
    private void jumpToNext() {
        if (PreferenceUtils.getInstance().getBoolean("is_guide", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        }
    }

    private void startCountDown() {
        // onTick writes the remaining seconds into the label, and onFinish advances with
        // jumpToNext.
        CountdownTimer.CountdownCallback callback = new CountdownTimer.CountdownCallback() {
            @Override
            public void onFinish() {
                jumpToNext();
            }

            @Override
            public void onTick(int seconds) {
                countDownText.setText(seconds + "");
            }
        };
        countDown.start(countDownSeconds, callback);
    }

    @Event({2131493089, 2131493092, 2131493091})
    private void onClick(View v) {
        // Only the image and skip-area ids are handled; any other view id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.welcome_img:
                String linkUrl = prefs.getString("startup_link_url", "");
                // With no stored link, the tap is ignored and the countdown keeps running.
                if (!TextUtils.isEmpty(linkUrl)) {
                    // Cancelled first so the timer cannot also call jumpToNext and open a second
                    // screen.
                    countDown.cancel();
                    HtmlConfig config = new HtmlConfig(linkUrl);
                    String title = prefs.getString("startup_title", "");
                    if (!TextUtils.isEmpty(title)) {
                        config.setTitle(title);
                    }
                    // MainActivity is passed as the class in the config handed to
                    // HtmlShowActivity.
                    config.setClazz(MainActivity.class);
                    HtmlShowActivity.launch(this, config);
                    finish();
                }
                break;
            case R.id.ll_jump:
                countDown.cancel();
                jumpToNext();
                break;
        }
    }
    /**
     * 余额未设置时写入默认值0
     */
    public void initProgressDialog(){
        // A missing key reads as the default 0L, so 0 is written into it. A stored 0 is rewritten
        // unchanged, and any other balance is left alone.
        if (PreferenceUtils.getInstance().getLong("login_user_yue", 0L)==0L){
            PreferenceUtils.getInstance().putLong("login_user_yue",0L);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        AppUtils.showMessage("权限获取失败");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化个推并注册接收消息的服务
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
        // Only READ_PHONE_STATE is requested here, not the location entries in the permissions
        // array.
        requestMissingPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
        // Created before initStartUpImage and startCountDown, because onClick and onDestroy both
        // call cancel on it.
        countDown = new CountdownTimer();
        countDownText.setText(countDownSeconds + "");
        initStartUpImage();
        startCountDown();



        initProgressDialog();
    }
    @Override
    protected void onDestroy() {
        // Stops the countdown, so a splash left by Back opens no next screen
        countDown.cancel();
        // Clears the view's image so it no longer refers to the splash bitmap.
        welcomeImg.setImageBitmap(null);
        super.onDestroy();
    }
}
