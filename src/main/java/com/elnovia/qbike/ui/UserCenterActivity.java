/*
 * Shows the user center: phone number, credit score, total riding distance and time, avatar,
 * wallet balance and an unread-message dot, with pull-to-refresh to reload. Data arrives through
 * BaseActivity's message callbacks. Each request is tagged with a what code, and handleResponse or
 * handleResponseError routes the reply by that code. A successful user-info reply always chains an
 * account fetch. Replies also cache payment status, name-auth, new-customer and balance values in
 * PreferenceUtils. Panel visibility and the unread check are recomputed on every onResume.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.UserAcount;
import com.elnovia.qbike.model.UserInfo;
import com.elnovia.qbike.model.event.MsgDotStatus;
import com.elnovia.qbike.model.event.UserInfoChangeEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.ImageLoadUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.ScreenUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.MineCustomLayout;
import com.elnovia.qbike.widget.MySwipeRefreshLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户中心界面
 */
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {

    @ViewInject(R.id.user_swipe)
    private MySwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.user_center_username)
    private TextView usernameText;
    @ViewInject(R.id.user_center_photo)
    private ImageView photoImage;
    @ViewInject(R.id.mine_money)
    private MineCustomLayout moneyLayout;

    @ViewInject(R.id.mine_message)
    private MineCustomLayout messageLayout;

    @ViewInject(R.id.user_center_distance)
    private TextView distanceText;

    @ViewInject(R.id.user_center_sencond)
    private TextView ridingTimeText;

    @ViewInject(R.id.user_center_credit)
    private TextView creditText;

    @ViewInject(R.id.user_center_linear)
    private LinearLayout loggedInLayout;

    @ViewInject(R.id.user_center_auth_linear)
    private LinearLayout loggedOutLayout;

    private UserAcount userAcount;                // 账户交易信息
    private UserInfo userInfo;                    // 用户信息

    /**
     * These what codes tell which request a reply belongs to in handleResponse and
     * handleResponseError, so they must stay distinct within this activity.
     */
    private final int userInfoWhat = 0x100;       // 用户信息响应码
    private final int userAcountWhat = 0x101;     // 用户账户交易信息响应码
    private final int hasNewWhat = 0x102;         // 是否有未读消息状态

    private void initRefreshLayout() {
        // The pull distance needed to trigger a refresh is 200dp converted to pixels; a refresh
        // reloads user info, which in turn reloads the account.
        swipeRefreshLayout.setDistanceToTriggerSync((int) ScreenUtils.dpToPx(200.0F));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchUserInfo();
            }
        });
    }

    /**
     * 启动方法
     * @param activity
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
        activity.overridePendingTransition(android.R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * 显示用户信息
     * @param resultInfo
     */
    private void showUserInfo(UserInfo resultInfo) {
        String mobile = resultInfo.mobile;
        // An empty phone number clears the label rather than leaving earlier text in place.
        if (TextUtils.isEmpty(mobile)) {
            usernameText.setText("");
        } else {
            usernameText.setText(mobile);
        }

        // The credit label falls back to 0 for an empty value or for any parsed value at or below
        // zero; for example "-5" shows 信用积分 0, while "80" shows 信用积分 80.
        String result = resultInfo.creditScore;
        if (TextUtils.isEmpty(result)) {
            creditText.setText("信用积分 " + 0);
        } else {
            if (Integer.valueOf(result) <= 0) {
                creditText.setText("信用积分 " + 0);
            } else {
                creditText.setText("信用积分 " + result);
            }
        }

        // The distance is treated as kilometres, and an empty value is replaced by "0" before
        // parsing.
        String num = resultInfo.ridingKilometres;
        if (TextUtils.isEmpty(num)) {
            num = "0";
        }
        String unit;
        // Values under 1 are shown in metres through a double multiplied by 1000 and concatenated:
        // "0.5" becomes "500.0" with unit 米, and "0" becomes "0.0" 米. Values of 1 or more keep the
        // original string with 公里.
        if (Double.valueOf(num) < 1.0f) {
            num = (Double.valueOf(num)) * 1000 + "";
            unit = " 米";
        } else {
            unit = " 公里";
        }

        String tripTime = resultInfo.ridingTime;
        if (TextUtils.isEmpty(tripTime)) {
            tripTime = "0";
        }
        String imageUrl = resultInfo.headPortrait;

        // The avatar is loaded into photoImage with the circular options from ImageLoadUtils.
        ImageLoadUtils.loadImageWithOptions(photoImage, imageUrl, ImageLoadUtils.buildCircleOptions());

        // The three arrays are positional: value, unit and caption get the highlight colour, grey
        // and grey, at sizes 17, 12 and 13. The colours are passed as the decimal strings of the
        // resolved colour ints.
        SpanUtils.appendStyledText(distanceText,
                new String[] { num, unit, "\n累计骑行" },
                new String[] { getResources().getColor(R.color.color_ff6008) + "",
                        getResources().getColor(R.color.color_999999) + "",
                        getResources().getColor(R.color.color_999999) + "" }, new String[] { "17", "12", "13" });

        SpanUtils.appendStyledText(ridingTimeText,
                new String[] { tripTime, " 分", "\n累计时间" },
                new String[] { getResources().getColor(R.color.color_ff6008) + "",
                        getResources().getColor(R.color.color_999999) + "",
                        getResources().getColor(R.color.color_999999) + "" }, new String[] { "17", "12", "13" });

    }

    /**
     * 更新登录状态
     */
    private void updateLoginState() {
        // The panels swap on isCertified alone, while the unread request depends on isLoggedIn, so
        // a logged-in but uncertified user sees the auth panel and still gets the unread check.
        boolean authentication = QBikeApplication.getInstance().isCertified();

        if (authentication) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
        } else {
            loggedInLayout.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.VISIBLE);
        }

        if (QBikeApplication.getInstance().isLoggedIn()) {
            fetchMessageStatus();
        }
    }

    private void fetchUserInfo() {
        // GET for the profile; the reply returns through handleResponse with userInfoWhat and is
        // parsed into UserInfo.
        new QBikeParams("https://api.rideshare.example/api/user/info").get(new QbikeCallback<UserInfo>(this, userInfoWhat, UserInfo.class));
    }

    private void fetchUserAccount() {
        new QBikeParams("https://api.rideshare.example/api/route/payment/asset/account/user").get(new QbikeCallback<UserAcount>(this, userAcountWhat, UserAcount.class));
    }

    private void fetchMessageStatus() {
        // POST with no model class; the unread count is read from BaseModle.data in
        // handleResponse.
        new QBikeParams("https://api.rideshare.example/api/route/biz/message/hasNew").post(new QbikeCallback<Object>(this, hasNewWhat));
    }

    @Event(value = {R.id.user_center_credit, R.id.user_center_auth_linear, R.id.mine_money, R.id.mine_coupon,
            R.id.mine_gift, R.id.mine_riding_record, R.id.mine_message, R.id.mine_friend, R.id.mine_guide,
            R.id.mine_setting }, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_credit:           // 信用积分
                // Credit details need the loaded profile, so before the first user-info reply only
                // a message is shown.
                if (userInfo != null) {
                    CreditPointsActivity.start(this, userInfo.creditScore);
                } else {
                    AppUtils.showMessage("数据不正确");
                }
                break;

            case R.id.user_center_auth_linear:
                // Payment status 0 or 2 opens deposit recharge, and 1 opens authentication; any
                // other value does nothing.
                int status = QBikeApplication.getInstance().getPaymentCash();
                if (status == 0 || status == 2) {
                    DepositRechargeActivity.start(this);
                } else if (status == 1) {
                    AuthenticationActivity.start(this);
                }
                break;

            case R.id.mine_money:                   // 我的钱包
                // userAcount is still null if the account reply has not arrived; UserPurseActivity
                // then fetches the account itself.
                UserPurseActivity.start(this, userAcount);
                break;

            case R.id.mine_coupon:                  // 优惠券
                BillExchangeActivity.start(this);
                break;

            case R.id.mine_gift:                    // 我的礼包
                AppUtils.showMessage("我的礼包");
                break;

            case R.id.mine_riding_record:           // 骑行记录
                TripListActivity.start(this);
                break;

            case R.id.mine_message:                 // 消息中心
                MessageCenterActivity.start(this);
                break;

            case R.id.mine_friend:                  // 邀请好友
                AppUtils.showMessage("邀请好友");

                break;

            case R.id.mine_guide:                   // 用户指南
                UserGuideActivity.start(this);
                break;

            case R.id.mine_setting:                 // 设置
                SettingActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginSuccess(LoginModel model) {
        // After login, the refresh indicator is shown and both profile and account are requested;
        // the profile reply requests the account once more.
        SpanUtils.setRefreshState(this.swipeRefreshLayout, true);
        fetchUserInfo();
        fetchUserAccount();
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void handleResponse(Message msg) {
        // Every reply stops the refresh indicator, whichever request it answers.
        SpanUtils.setRefreshState(this.swipeRefreshLayout, false);
        BaseModle baseModel = (BaseModle) msg.obj;

        switch (msg.what) {
            case userInfoWhat:
                // The account fetch is chained here, so the wallet balance follows each profile
                // load, including pull-to-refresh.
                fetchUserAccount();

                // 更新本地数据
                userInfo = (UserInfo) baseModel.obj;
                showUserInfo(userInfo);
                // Profile flags are cached under fixed PreferenceUtils keys; the balance goes
                // under login_user_yue in the account case below.
                PreferenceUtils.getInstance().put("login_user_paymentCash", userInfo.paymentCash);
                PreferenceUtils.getInstance().put("login_user_nameAuth", userInfo.nameAuth);
                PreferenceUtils.getInstance().put("login_user_isNewCustomer", userInfo.newCustomer);
                break;

            case userAcountWhat:
                userAcount = (UserAcount) baseModel.obj;
                moneyLayout.setRightText("我的余额  " + AppUtils.formatPrice(userAcount.purseBalance) + "元");

                // 更新本地数据
                PreferenceUtils.getInstance().put("login_user_yue", userAcount.purseBalance);
                break;

            case hasNewWhat:
                // The dot is shown only for a count above zero; an empty data string leaves the
                // dot as it was.
                if (!TextUtils.isEmpty(baseModel.data)) {
                    setMessageDotVisible(Integer.valueOf(baseModel.data) > 0);
                }
                break;
        }
    }

    /**
     * 显示消息未读状态
     * @param isVisible
     */
    public void setMessageDotVisible(boolean isVisible) {
        messageLayout.setDotVisibleStatus(isVisible);
    }

    /**
     * 处理接口错误信息
     */
    @Override
    public boolean handleResponseError(Message msg) {
        SpanUtils.setRefreshState(this.swipeRefreshLayout, false);

        // The base class handles the error first, and for the unread check its result is then
        // replaced with false.
        boolean result = super.handleResponseError(msg);
        switch (msg.what) {
            case hasNewWhat:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 处理会话超时
     */
    @Override
    public boolean handleSessionTimeout(Message msg) {
        SpanUtils.setRefreshState(this.swipeRefreshLayout, false);
        return super.handleSessionTimeout(msg);
    }

    /**
     * 初始化界面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.qbike_logo);
        titleBar.setMiddleView(imageView);

        initRefreshLayout();
        // The indicator is switched on by hand for the first load, since no pull gesture started
        // it.
        SpanUtils.setRefreshState(this.swipeRefreshLayout, true);
        fetchUserInfo();
    }

    /**
     * 消息未读状态通知
     * @param status
     */
    public void onEventMainThread(MsgDotStatus status) {
        // Unread-dot changes that arrive as events update the dot directly, without a network
        // request.
        setMessageDotVisible(status.isShow());
    }

    /**
     * 用户信息改变通知
     * @param changeEvent
     */
    public void onEventMainThread(UserInfoChangeEvent changeEvent) {
        // A user-info change refreshes only the account balance, not the profile.
        fetchUserAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so panel visibility and the unread check follow the
        // current login state.
        updateLoginState();
    }

}
