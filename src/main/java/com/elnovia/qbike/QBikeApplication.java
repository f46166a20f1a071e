/*
 * Application subclass that runs once at process start. onCreate stores the process-wide instance,
 * sets up the xUtils, GalleryFinal, network-type, toast and WeChat helpers, and keeps the
 * registered WeChat API in a static field. The login and account getters read values stored in
 * PreferenceUtils under "login_cookie" and "login_user_*" keys, so they reflect whatever was last
 * saved there. Callers reach them through getInstance(), which returns null until onCreate has
 * run.
 */
package com.elnovia.qbike;

import android.app.Application;
import android.text.TextUtils;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.utils.WeChatUtils;
import com.elnovia.qbike.utils.XUtilsImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.xutils.x;

public class QBikeApplication extends Application {

    /**
     * Set in onCreate and null before the Application object is created.
     */
    private static QBikeApplication instance = null;
    /**
     * Filled by WeChatUtils.register at the end of onCreate and null until then.
     */
    public static IWXAPI wxApi;
    public static QBikeApplication getInstance() {
        return instance;
    }

    /**
     * 初始化GalleryFinal
     */
    private void initGalleryFinal() {


        // The theme, the function options and the image loader below are all combined into one
        // CoreConfig, so all three must be built before the final GalleryFinal call.
        ThemeConfig theme = new ThemeConfig.Builder()
                .b(getResources().getColor(R.color.white))
                .a(R.color.color_2f2f2f)
                .g(R.drawable.icon_gray)
                .h(R.drawable.ic_gf_camera_qb)
                .i(R.drawable.ic_gf_crop_qb)
                .k(R.drawable.ic_gf_triangle_arrow_qb)
                .j(R.drawable.ic_gf_rotate_qb)
                .l(R.drawable.ic_gf_preview_qb)
                .a();

        // 配置功能
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .e(true)
                .f(true)
                .g(true)
                .a();



        /** 配置imageloader */
        XUtilsImageLoader imageLoader = new XUtilsImageLoader();

        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, theme)
                .a(functionConfig)
                .a();

        GalleryFinal.a(coreConfig);
    }

    /**
     * 判断用户是否登陆
     */
    public boolean isLoggedIn() {

        // A non-empty stored cookie is the only test; a missing key or "" both count as logged
        // out.
        return !TextUtils.isEmpty(PreferenceUtils.getInstance().getString("login_cookie"));
    }

    public boolean isCertified() {
        // Only the value 1 counts as certified; the default 0 and any other value return false.
        return getCertification() == 1;
    }

    public boolean isAuthenticated() {
        return PreferenceUtils.getInstance().getBoolean("login_user_nameAuth", false);
    }

    public int getCertification() {
        return PreferenceUtils.getInstance().getInt("login_user_certification", 0);
    }

    public int getPaymentCash() {
        return PreferenceUtils.getInstance().getInt("login_user_paymentCash", 0);
    }

    public boolean isNewCustomer() {
        return PreferenceUtils.getInstance().getBoolean("login_user_isNewCustomer", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application's own context is this object, so the cast yields this instance. It must
        // be set before x.Ext.init, which receives it through getInstance().
        instance = (QBikeApplication) getApplicationContext();
        x.Ext.init(QBikeApplication.getInstance());// 初始化xUtils3
        x.Ext.setDebug(true);// 输出Log日志
        initGalleryFinal();//初始化GalleryFinal
        AppUtils.updateNetworkType(this);
        ToastUtils.init(this);
        wxApi = WeChatUtils.register(getApplicationContext());
    }
}
