/*
 * Runs the home map screen of a bike rental app. It shows bikes near the map center, lets a
 * logged-in user reserve one, tracks an active ride and returns the bike. Each location fix sets
 * currentLatLng; the first usable fix can move the camera and request nearby bikes. When the
 * camera settles far enough away, or long enough after the last search, the center is reverse
 * geocoded; that sets adCode and requests nearby bikes again. Every network call posts a
 * QbikeCallback with a request code, and handleResponse and the error handlers switch on that
 * code. They update the shared mode field, where 2 (reserved) and 3 (riding) block map clicks and
 * nearby-bike drawing, and they switch the bottom panels. onCreate must build the listener objects
 * and the timer before initViews and initMapComponents use them, and onResume refreshes the user
 * status that picks the mode.
 */
package com.elnovia.qbike.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.MarkerInfoWindowAdapter;
import com.elnovia.qbike.config.StoragePaths;
import com.elnovia.qbike.model.AdsModel;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.BikeInfo;
import com.elnovia.qbike.model.CustomerServiceIcon;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.ReturnCarResult;
import com.elnovia.qbike.model.UserBikeStatus;
import com.elnovia.qbike.model.UserInfo;
import com.elnovia.qbike.model.event.LoginOut;
import com.elnovia.qbike.model.event.LoginRewardEvent;
import com.elnovia.qbike.model.event.MsgDotStatus;
import com.elnovia.qbike.model.find.BikeUnitPrice;
import com.elnovia.qbike.model.find.NearbyBike;
import com.elnovia.qbike.model.find.ReserveBike;
import com.elnovia.qbike.model.push.PushMessageInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUpdater;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.CountdownTimer;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.ScreenUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.utils.LocationMarkerHelper;
import com.elnovia.qbike.utils.location.LocationHolder;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.MapController;
import com.elnovia.qbike.widget.MultipleChoiceDialog;
import com.elnovia.qbike.widget.SizedDialog;
import com.elnovia.qbike.widget.TitleBarLayout;
import com.elnovia.qbike.widget.overlay.WalkRouteOverlay;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页
 */
@ContentView(R.layout.activity_main) public class MainActivity extends BaseActivity {
    /**
     * Views below are injected by xUtils from activity_main before onCreate's body runs, so
     * initViews and the map setup can touch them directly.
     */
    @ViewInject(R.id.btn_bicycling) private Button bicyclingButton; // 预约用车按钮
    @ViewInject(R.id.tv_bike_number) private TextView bikeNumText; // 预约单车编号
    @ViewInject(R.id.tv_reserve_time) private TextView reserveTimeText; // 预约倒计时时间
    @ViewInject(R.id.ll_bike_reserve) private LinearLayout reserveLayout; // 预约单车面板
    @ViewInject(R.id.tv_reserve_bike_address) private TextView reserveAddressText; // 预约单车步行地址
    @ViewInject(R.id.imageView_refresh) private ImageView refreshImage; // 刷新图标
    @ViewInject(R.id.ll_cycling) private LinearLayout cyclingLayout; // 正在用车界面
    @ViewInject(R.id.ll_scan_qrcode) private LinearLayout scanLayout; // 扫码用车
    @ViewInject(R.id.ll_send_back) private LinearLayout sendBackLayout; // 归还车辆
    @ViewInject(R.id.tv_cycling_bike_num) private TextView cyclingBikeNumText; // 正在骑行单车编号
    @ViewInject(R.id.tv_cycling_time) private TextView cyclingTimeText; // 骑行时间
    @ViewInject(R.id.tv_cycling_distance) private TextView cyclingDistanceText; // 骑行距离
    @ViewInject(R.id.tv_estimate_cost) private TextView estimateCostText; // 预估价格
    @ViewInject(R.id.ll_refresh) private LinearLayout refreshLayout; //刷新
    @ViewInject(R.id.map_home) private MapView mapView; //地图View
    @ViewInject(R.id.rl_guide) private RelativeLayout guideLayout; //导航背景视图
    @ViewInject(R.id.iv_guide) private ImageView guideImage; //导航图
    @ViewInject(R.id.ll_guide_scan) private LinearLayout guideScanLayout; //第二步引导扫码
    @ViewInject(R.id.ll_off_lock) private LinearLayout offLockLayout; //锁定中提示信息
    @ViewInject(R.id.ll_bike_hint) private LinearLayout bikeHintLayout; // 附近有车提示
    @ViewInject(R.id.tv_walk_distance) private TextView walkDistanceText;//步行距离
    @ViewInject(R.id.tv_walk_time) private TextView walkTimeText;//步行时间
    @ViewInject(R.id.tv_bike_address) private TextView bikeAddressText;//单车地址
    @ViewInject(R.id.tv_walk_price) private TextView walkPriceText;//价格
    @ViewInject(R.id.tv_walk_price_time) private TextView walkPriceTimeText;//价格时间
    /**
     * Loaded in initViews with a linear interpolator so the refresh icon spins at a steady rate.
     * It is started by requestNearbyBikes and cleared only when a response or error arrives.
     */
    private Animation refreshAnimation; //刷新图标旋转动画
    /**
     * Set only by the walk-route callback as formatted minutes, then sent as a parameter of the
     * reserve request. It stays null if no route has come back yet.
     */
    private String walkTime; // 步行导航后计算得到的时间
    /**
     * Filled by RegeocodeListener from the 200-meter bike-address query. updateBottomPanel(2)
     * copies it into the reservation panel.
     */
    private String formatAddress; // 根据经纬度反向编码获取的详细地址
    /**
     * Set from the tapped bike marker's BikeInfo id and sent in the reserve request.
     */
    private String bikeNum; // 单车编号
    /**
     * Request codes handed to QbikeCallback and matched again in handleResponse,
     * handleResponseError and handleTipError. They must stay distinct from each other and from the
     * literal codes 273 (reward register) and 274 (popup banner) used elsewhere in this class.
     */
    private final int requestNearby = 257; // 获取附近车辆
    private final int requestBilling = 258; // 获取每分钟计费单价
    private final int requestReserve = 259; // 预约单车
    private final int requestCancelReserve = 260; // 取消预约单车
    private final int requestUserStatus = 261; // 用户状态
    private final int requestRingBike = 262; // 响单车
    private final int requestReturnCar = 263; // 还车
    private final int requestMsgStatus = 264; // 获取是否有新消息
    private final int requestIconList = 265; // 获取客服图标列表
    private final int requestAds = 272; // 查询广告
    private final int requestUserInfo = 275; //获取用户信息
    /**
     * Used for the popup-ad activity. onActivityResult turns it into runOnResume = false so the
     * following onResume skips the status refresh once.
     */
    private final int bannerRequestCode = 10; //开屏广告启动返回码
    /**
     * RegeocodeListener accepts a result only when its query radius equals this value. That keeps
     * it apart from reverseGeocodeCenter's 300-meter queries, which have their own listener.
     */
    private final int regeocodeRadius = 200; //反向地理编码的搜索半径
    /**
     * Compared in onCameraChangeFinish with the whole-second gap since the last search. A settled
     * camera triggers a new search when it moved more than 200 m or more than 10 s have passed.
     */
    private final long refreshInterval = 10L; //重新请求附近车辆的最短间隔（秒）
    /**
     * The shown code assigns 0, 2 and 3 and, briefly, 4. Values 2 and 3 make marker clicks, map
     * clicks, the refresh button and nearby-bike drawing do nothing.
     */
    private int mode = 0; // 界面模式 0 默认界面 1 导航界面 2 预约界面 3 骑行界面 4 锁定
    private PreferenceUtils prefsUtils;
    private MarkerInfoWindowAdapter nearbyBikeAdapter; //附近车辆标记的信息窗
    /**
     * An empty string means the city is not known yet. requestNearbyBikes then reverse geocodes
     * the center to fill it, and the first location fix may copy the city code from LocationHolder
     * instead.
     */
    private String adCode = ""; //定位城市编码
    /**
     * Null until a message status response or MsgDotStatus event arrives. setTitleBarMode(1)
     * leaves the dot unchanged while it is null.
     */
    private MsgDotStatus msgDotStatus = null; // 消息小点的状态
    /**
     * Null until the first user-status response. While null, the scan and reserve gates skip the
     * banned and balance checks, and the dialogs that read its counts or bike number must not be
     * shown.
     */
    private UserBikeStatus bikeStatus = null; //单车状态信息
    /**
     * Holds the last successful reserve response. Its timeLeft drives the shared reservation
     * countdown.
     */
    private ReserveBike reserveBike; //预约单车信息
    /**
     * Empty until the icon list is fetched. The service button fetches once and then reuses this
     * cached list.
     */
    private ArrayList<CustomerServiceIcon> serviceIcons = new ArrayList<>(); // 客服小面板的图标列表
    /**
     * A private instance used only for the 60-second ride refresh loop. Reservation countdowns use
     * the shared CountdownTimer.getInstance() instead, so stopping one does not stop the other.
     */
    private CountdownTimer countdownTimer; // 倒计时的变量
    /**
     * Cleared each time requestUserStatus runs and set again when handleTipError sees a
     * user-status tip error.
     */
    private boolean needRefreshStatus = false; // 防止用户骑行时定位。导致刷新状态
    /**
     * Only the first fix that passes the followLocation and mode checks requests nearby bikes.
     * Later fixes leave that to camera moves and the buttons.
     */
    private boolean firstLocate = true; //第一次加载
    /**
     * Created on the first fix by mapManager, then only recentered and resized on later fixes.
     */
    private Circle accuracyCircle; //定位精度圈
    private final int guideStepOne = 1; //引导页第一步
    private final int guideStepTwo = 2; //引导页第二步
    private final int rechargeRequestCode = 11; //充值界面返回码
    private AMap aMap; //地图
    /**
     * Set false by onActivityResult for the banner and recharge codes, and set back to true by the
     * next onResume, so exactly one resume is skipped.
     */
    private boolean runOnResume = true; //是否执行OnResume代码。当开屏广告返回时，不执行OnResume
    /**
     * While false, the next successful fix re-adds the location marker and may move the camera.
     * activate, onPause and the location button reset it.
     */
    private boolean locationFixed = false; //是否滑动到当前定位点
    /**
     * Set by any touch and reset in onPause. Info windows are hidden on camera moves only after
     * the user has touched the map, so programmatic animations keep them open.
     */
    private boolean userTouchedMap = false; //用户是否触摸过地图
    /**
     * Gates the camera jump and first nearby search on a fix. onPause clears it, so a fix after
     * resume only redraws the marker.
     */
    private boolean followLocation = true; //跟随定位事件
    /**
     * Screen size and the paddings below define the box moveMapIfAbsent keeps the location inside.
     * They also set the route zoom margins and the width of the return-car dialog.
     */
    private int screenWidth = 0; //地图屏幕宽
    private int screenHeight = 0; //地图屏幕高
    private int topPadding = 0; //Marker上边不可移动区域
    private int sidePadding = 0; //Marker左右边不可移动区域
    /**
     * Starts true so onCreate asks for coarse location. A denial sets it false.
     */
    private boolean hasLocationPermission = true; //是否有定位权限
    /**
     * Milliseconds of the last nearby search. Its initial zero makes the first settled camera move
     * see a huge elapsed time and search.
     */
    private long lastSearchTime; //最后一次请求时间
    private RouteSearch routeSearch; //路径搜索
    private GeocodeSearch geocodeSearch; //反向地理编码搜索
    private LatLng currentLatLng; // 当前位置
    private MapController mapManager; //地图管理类
    /**
     * Start point of the walk route. It is null until the camera settles with a screen marker or a
     * reservation is restored from the server.
     */
    private LatLonPoint dragPoint = null; //地图拖动后中心点的位置
    /**
     * Walk-route destination and reserve coordinates. Set by a bike-marker tap or from the server
     * positions in showReserveState.
     */
    private LatLonPoint bikePoint = null; //单车位置
    /**
     * Center of the last search. onCameraChangeFinish measures new centers from it to decide
     * whether to search again.
     */
    private LatLng lastCenter = null; //上次请求附近车辆时的中心点位置
    private boolean needShowEvaluate = true; //是否还需要显示评价弹窗
    private boolean evaluateEnabled = true;
    private Handler handler = new Handler();
    /**
     * Shows the evaluation dialog at most once per activity instance, because the flag is cleared
     * after the first run.
     */
    private Runnable evaluateRunnable = new Runnable() {
        @Override public void run() {
            if (needShowEvaluate) {
                showEvaluateDialog();
                needShowEvaluate = false;
            }
        }
    };
    /**
     * Remembers the bike marker whose price was requested.
     */
    private Marker selectedMarker = null; //点击选中的单车标记
    //定位服务类。此单例是连续的。所以不用时一定要调用其onDestroy方法销毁。否则定位后台不会结束
    private AMapLocationClient locationClient; //定位服务
    private AMapLocationClientOption locationOption; //定位参数
    private LocationMarkerHelper locationMarkerHelper; //设置定位标记，背景始终朝上
    /**
     * Supplied by the map through activate and cleared by deactivate. Location updates are ignored
     * while it is null.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener; //定位监听接听
    /**
     * Does nothing on finish or cancel; it is passed to camera animations that need a callback.
     */
    private CancelableCallbackAdapter mapAnimCallback; //地图动画
    /**
     * Each listener below is created once in onCreate and handed to initMapComponents or the map
     * controller, so they must exist before initMapComponents runs.
     */
    private LocationSourceImpl locationSource; //期望定位类
    private CameraChangeListener cameraListener; //地图位置变化监听器
    private MarkerClickListener markerClickListener; //标签点击事件
    private MapClickListener mapClickListener; //地图点击事件
    private MapLoadedListener mapLoadedListener; //地图加载好的事件
    private MapTouchListener mapTouchListener; //地图触摸事件
    private RouteListener routeListener; //导航路径监听
    private RegeocodeListener regeocodeListener; //地址反向解析监听

    /**
     * Runs once the guide has been read. A logged-in but unverified user first goes through the
     * reward-register request (code 273), whose response or error later continues to
     * showStartupFlow or the authentication page; everyone else goes straight to the startup ads.
     */
    private void checkLoginFlow() {//检查是否需要登录，并继续执行流程
        QBikeApplication app = QBikeApplication.getInstance();
        //已登录且未实名认证时请求注册奖励，否则直接执行启动流程
        if (app.isLoggedIn()) {
            app.isNewCustomer();
            if (!app.isAuthenticated()) {
                requestRewardRegister();
            } else {
                showStartupFlow();
            }
        } else {
            showStartupFlow();
        }
    }

    /**
     * Hides only the bike hint, reservation and cycling panels. The scan, refresh and send-back
     * controls keep their state.
     */
    private void hideBikePanels() {//隐藏导航界面
        bikeHintLayout.setVisibility(View.GONE);
        reserveLayout.setVisibility(View.GONE);
        cyclingLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the title bar and animation, then either shows the first guide step or continues
     * into the login flow. A logged-in user also gets a user-info request, whose response stores
     * deposit, verification and new-customer flags.
     */
    public void initViews() {
        followLocation = true;
        titleBar = (TitleBarLayout) findViewById(R.id.tbl_title);
        titleBar.setBarColor(getResources().getColor(R.color.transparent88), false);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.qbike_logo);
        titleBar.setMiddleView(imageView);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                boolean isLogin = QBikeApplication.getInstance().isLoggedIn();
                if (isLogin) {
                    UserCenterActivity.start(MainActivity.this);
                } else {
                    LoginActivity.start(context);
                }
            }
        });
        // msgDotStatus is still null here, so this only installs the message icon and its click
        // handler.
        setTitleBarMode(1);
        if (!QBikeApplication.getInstance().isLoggedIn()) {
            titleBar.setLeftResources(R.drawable.icon_person_not_login, TitleBarLayout.DisplayMode.IMAGE);
        } else {
            titleBar.setLeftResources(R.drawable.icon_titlebar_home_person, TitleBarLayout.DisplayMode.IMAGE);
            requestUserInfo();
        }
        nearbyBikeAdapter = new MarkerInfoWindowAdapter(this);
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_loading);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        prefsUtils = PreferenceUtils.getInstance();
        // The value "1" is written only when the second guide image is tapped. Until then every
        // start shows the guide first and delays the login flow.
        String isReadGuide = prefsUtils.getString("isReadGuide");
        //如果阅读过引导 那么直接进入闪屏流程 否则显示第一步引导
        if (isReadGuide.equals("1")) {//已经阅读
            checkLoginFlow();
        } else {
            showGuide(guideStepOne);
        }
    }

    /**
     * Called from onCreate and again on every permission result. Each call builds new geocode and
     * route searches, a new MapController and a new location helper. The old helper is
     * unregistered first so only one stays registered. aMap must be read from the new controller
     * afterward.
     */
    private void initMapComponents() {
        //reverse Geocode 逆向地址解析工具类(Geocode 获取经纬度)
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(regeocodeListener);
        //导航处理工具类
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(routeListener);
        //设置自定义定位图标（方向图标）
        if (locationMarkerHelper != null) {
            locationMarkerHelper.unregister();
        }
        locationMarkerHelper = new LocationMarkerHelper(this);
        if (locationMarkerHelper != null) {
            locationMarkerHelper.register();
        }
        // initMap receives locationSource, so the map calls its activate to start location
        // updates.
        mapManager = new MapController(this, mapView);
        mapManager.initMap(locationSource);
        mapManager.setMapListeners(mapAnimCallback, markerClickListener, mapClickListener, mapLoadedListener,
            cameraListener, mapTouchListener);
        aMap = mapManager.getMap();
    }

    //显示封号弹窗
    private void showBannedDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.addTextView("很抱歉，您的账号被禁用，禁用期间您将无法用车，请联系客服解禁后使用，感谢您的支持！", 0);
        dialog.setConfirmButton("联系客服", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                HtmlConfig config = new HtmlConfig(AppUtils.getChatUrl(), "在线客服");
                config.setSyncCookie(true);
                HtmlShowActivity.launch(context, config);
            }
        });
        dialog.setCancelButton("我知道了", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示需要实名认证弹框
     */
    private void showAuthRequiredDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.addTextView(
            "很抱歉，您的实名认证未通过，您将暂时无法使用单车，请重新认证后进行使用。如您正在使用单车，本次骑行结束后需重新认证方可再次使用。", 0);
        dialog.setConfirmButton("去认证", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, AuthenticationActivity.class));
            }
        });
        dialog.setCancelButton("稍后认证", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the daily maximum and remaining counts from bikeStatus, so bikeStatus must be
     * non-null. The confirm button keeps the reservation; only the cancel button calls
     * cancelReserve.
     */
    public void showCancelReserveDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        String message = "您每日最多可预约" + bikeStatus.getMaxCount() + "次单车\n今日还可预约：" + bikeStatus.getLeftCount()
            + "次\n是否取消本次预约？";
        dialog.addTextView(message, 0);
        dialog.setConfirmButton("再看看", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消预约", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                cancelReserve();
            }
        });
    }

    //显示余额不足弹窗
    public void showInsufficientBalanceDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.addTextView("您的余额不足，请充值后用车", 0);
        dialog.setConfirmButton("去充值", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                if (QBikeApplication.getInstance().getPaymentCash() != 1) {
                    startActivity(new Intent(MainActivity.this, DepositRechargeActivity.class));
                } else {
                    if (QBikeApplication.getInstance().getCertification() != 1) {
                        startActivity(new Intent(MainActivity.this, AuthenticationActivity.class));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, RechargeActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.setCancelButton("稍后再说", new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //显示应用评价弹窗
    private void showEvaluateDialog() {
        final MultipleChoiceDialog dialog = new MultipleChoiceDialog(context);
        dialog.setTitle(R.string.str_evaluate_title);
        dialog.setMessage(R.string.str_evaluate_content);
        dialog.setFirstChoice(AppUtils.getStringById(R.string.str_evaluate_go_to), new View.OnClickListener() {
            @Override public void onClick(View view) {
                PreferenceUtils.getInstance().put(StoragePaths.evaluateShowTimeKey, -1L);
                dialog.dismiss();
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showMessage("没有应用商店");
                }
            }
        }).setSecondChoice(AppUtils.getStringById(R.string.str_evaluate_later), new View.OnClickListener() {
            @Override public void onClick(View view) {
                PreferenceUtils.getInstance().put(StoragePaths.evaluateShowTimeKey, System.currentTimeMillis());
                dialog.dismiss();
            }
        }).setThirdChoice(AppUtils.getStringById(R.string.str_evaluate_no_thanks), new View.OnClickListener() {
            @Override public void onClick(View view) {
                PreferenceUtils.getInstance().put(StoragePaths.evaluateShowTimeKey, -1L);
                dialog.dismiss();
            }
        });
    }

    //显示引导页
    public void showGuide(int step) {
        guideLayout.setVisibility(View.VISIBLE);
        if (step == guideStepOne) {
            guideImage.setImageResource(R.drawable.guide_tips_1);
        } else if (step == guideStepTwo) {
            guideScanLayout.setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.drawable.guide_tips_2);
        }
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (step == guideStepTwo) {
                    prefsUtils.put("isReadGuide", "1");
                    guideLayout.setVisibility(View.GONE);
                    checkLoginFlow();
                } else {
                    showGuide(guideStepTwo);
                }
            }
        });
    }

    //规划步行路线
    public void planWalkRoute() {
        if (dragPoint == null) {
            AppUtils.showMessage("定位中，稍后再试...");
            return;
        }
        if (bikePoint == null) {
            AppUtils.showMessage("终点未设置");
            return;
        }
        showProgress();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(dragPoint, bikePoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        routeSearch.calculateWalkRouteAsyn(query);
    }

    //反向地理查询
    public void reverseGeocodeCenter() {
        GeocodeSearch geocodeCenter = new GeocodeSearch(context);
        RegeocodeQuery queryCenter = new RegeocodeQuery(dragPoint, 300, GeocodeSearch.AMAP);
        geocodeCenter.getFromLocationAsyn(queryCenter);
        geocodeCenter.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) { }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null && regeocodeResult.getRegeocodeQuery().getRadius() == 300) {
                        //地址信息
                        adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                        Logger.getInstance().debug("show","centerAdCode:" + adCode);
                        Logger.getInstance().debug("show","逆地理编码-调用requestNearbyBikes");
                        requestNearbyBikes();
                    }
                } else {
                    Logger.getInstance().error("onRegeocodeSearched", "errorcode:" + regeocodeResult);
                }
            }
        });
    }

    //显示客服入口按钮标示
    private void showServiceIcons() {
        // The popup is anchored to the map view and lists the cached icons.
        CustomerServicePopup customPopup = new CustomerServicePopup(this, serviceIcons);
        customPopup.show(mapView);
    }

    //七天内未显示过时显示停车须知弹窗，返回是否显示了弹窗
    private boolean showParkInfoDialog() {
        long shownTime = PreferenceUtils.getInstance().getLong("pick_info_time", 0L);
        if (shownTime != 0 && System.currentTimeMillis() <= shownTime + 7 * 24 * 60 * 60 * 1000L) {
            return false;
        }
        final SizedDialog dialog = new SizedDialog(this);
        View view = LayoutInflater.from(this).inflate(
            R.layout.dialog_park_info, null);
        ImageView closeImage = (ImageView) view.findViewById(R.id.close_img);
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                dialog.dismiss();
                scanLayout.performClick();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                scanLayout.performClick();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        PreferenceUtils.getInstance().put("pick_info_time", System.currentTimeMillis());
        return true;
    }

    //判断经纬度是否有效
    private boolean isValidLatLng(LatLng latLng) {
        boolean valid;
        if (latLng != null
            && latLng.latitude != 0.0D && latLng.longitude != 0.0D
            && latLng.latitude != StoragePaths.defaultLatLng.latitude
            && latLng.longitude != StoragePaths.defaultLatLng.longitude) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    // 设置标题栏右侧 1 消息入口 2 关锁结算说明
    private void setTitleBarMode(int mode) {
        switch (mode) {
            case 1:
                if (null != msgDotStatus) {
                    setMsgDotVisible(msgDotStatus.isShow());
                }
                titleBar.setRightResource(R.drawable.icon_msg, TitleBarLayout.DisplayMode.IMAGE);
                titleBar.setOnRightClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (QBikeApplication.getInstance().isLoggedIn()) {
                            MessageCenterActivity.start(MainActivity.this);
                        } else {
                            LoginActivity.start(context);
                        }
                    }
                });
                break;
            case 2:
                titleBar.setMsgDotStatus(false);
                titleBar.setRightText("关锁结算说明", getResources().getColor(R.color.color_999999));
                titleBar.setOnRightClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        ReturnCartDialogs.getInstance(MainActivity.this).showReturnCart();
                    }
                });
                break;
            default:
                titleBar.setRightResources("");
                break;
        }
    }

    // 更新底部操作面板
    private void updateBottomPanel(int mode) {
        offLockLayout.setVisibility(View.GONE);
        switch (mode) {
            case 1: // 默认
                refreshLayout.setVisibility(View.VISIBLE);
                // With bikeStatus still null the scan button keeps whatever visibility it had.
                if (bikeStatus != null) {
                    if (bikeStatus.getUserStatus() == 3) {
                        scanLayout.setVisibility(View.GONE);
                    } else {
                        scanLayout.setVisibility(View.VISIBLE);
                    }
                }
                sendBackLayout.setVisibility(View.GONE);
                cyclingLayout.setVisibility(View.GONE);
                reserveLayout.setVisibility(View.GONE);
                setTitleBarMode(1);
                if (QBikeApplication.getInstance().isLoggedIn()) {
                    // The reserve button text walks the same order as the gates in onClick: not
                    // logged in, then not verified or no deposit, then status 3 (lock failure in
                    // progress), which also disables the button.
                    if (QBikeApplication.getInstance().getCertification() == 1
                        && QBikeApplication.getInstance().getPaymentCash() == 1) { // 已实名认证和已押金充值
                        // 正在处理中提示。为3 关锁失败的处理中
                        if (bikeStatus != null && bikeStatus.getUserStatus() == 3) {
                            bicyclingButton.setText("关锁失败处理中，无法预约");
                            bicyclingButton.setEnabled(false);
                        } else {
                            bicyclingButton.setText("预约用车");
                            bicyclingButton.setEnabled(true);
                        }
                    } else {
                        bicyclingButton.setText("完成认证后可预约用车");
                        bicyclingButton.setEnabled(true);
                    }
                } else {
                    bicyclingButton.setText("立即登录可完成用车");
                    bicyclingButton.setEnabled(true);
                }
                bikeHintLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                scanLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                cyclingLayout.setVisibility(View.GONE);
                sendBackLayout.setVisibility(View.GONE);
                bikeHintLayout.setVisibility(View.GONE);
                reserveAddressText.setText(formatAddress);
                reserveLayout.setVisibility(View.VISIBLE);
                setTitleBarMode(1);
                break;
            case 3:
                scanLayout.setVisibility(View.GONE);
                bikeHintLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                reserveLayout.setVisibility(View.GONE);
                sendBackLayout.setVisibility(View.VISIBLE);
                cyclingLayout.setVisibility(View.VISIBLE);
                setTitleBarMode(2);
                break;
            default:
                break;
        }
    }

    //显示首页广告
    private void showStartupFlow() {
        QBikeApplication app = QBikeApplication.getInstance();
        boolean isNewCustomer = app.isNewCustomer();
        boolean isNewStartApp =
            PreferenceUtils.getInstance().getBoolean("is_new_start_app", true);
        //首次启动请求类型1的弹窗广告，否则按是否新用户请求类型2或3
        requestPopupBanner(!isNewStartApp ? isNewCustomer ? 2 : 3 : 1);
    }

    //请求广告
    private void requestBanner() {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/banner/index");
        params.addParameter("bannerPosition", 1);
        params.post(new QbikeCallback<AdsModel>(MainActivity.this, requestAds, AdsModel.class));
    }

    //奖励注册区域接口
    private void requestRewardRegister(){
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/behavior/reward/register");
        params.post(new QbikeCallback<String>(MainActivity.this, 273));
    }

    //获取单车的计费信息
    private void requestBillingInfo(String bikeId, String type) {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/billing/info");
        params.addParameter("bikeNum", bikeId);
        params.addParameter("type", type);
        params.post(new QbikeCallback<BikeUnitPrice>(MainActivity.this, requestBilling, BikeUnitPrice.class));
    }

    /**
     * The response data is a count string; a value above 0 shows the message dot. Errors on this
     * code are kept silent in handleResponseError.
     */
    private void requestMsgStatus() {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/message/hasNew");
        params.post(new QbikeCallback<String>(MainActivity.this, requestMsgStatus));
    }

    private void requestRingBike() {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/use/ringring");
        params.post(new QbikeCallback<String>(MainActivity.this, requestRingBike));
    }

    /**
     * The response's backBikeResult decides the next step: 0 shows the retry dialog and 1 opens
     * the return page with the order key.
     */
    private void requestReturnCar() {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/use/back/result");
        params.post(new QbikeCallback<ReturnCarResult>(MainActivity.this, requestReturnCar, ReturnCarResult.class));
    }

    /**
     * The TypeToken keeps the element type so the callback can build an ArrayList of
     * CustomerServiceIcon. The progress shown here is hidden by either response path.
     */
    private void requestServiceIcons() {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/icon/list");
        Type type = new TypeToken<ArrayList<CustomerServiceIcon>>() { }.getType();
        params.post(new QbikeCallback<ArrayList<CustomerServiceIcon>>(MainActivity.this, requestIconList, type));
    }

    /**
     * xUtils binds this method as the click handler for each listed view id. The switch below only
     * acts on the ids that have a case.
     */
    @Event(type = View.OnClickListener.class, value = {2131493003, 2131493008, 2131493006, 2131493015, 2131493024,
        2131493004, 2131493019, 2131493007})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_location:
                // Needs an active location client and at least one fix, otherwise the tap does
                // nothing.
                if (locationClient != null && currentLatLng != null) {
                    locationFixed = false;
                    followLocation = true;
                    // While reserved or riding, only scroll so the location is visible and keep
                    // the route. Otherwise drop the panels and any route, redraw markers for the
                    // current mode, recenter and search again.
                    switch (mode) {
                        case 2:
                        case 3:
                            moveMapIfAbsent(true);
                            break;
                        default:
                            hideBikePanels();
                            if (mapManager.getRouteOverlay() != null) {
                                mapManager.getRouteOverlay().removeFromMap();
                                mapManager.setRouteOverlay(null);
                                mapManager.addMarkers(mode);
                            }
                            moveCameraTo(currentLatLng);
                            requestNearbyBikes();
                            break;
                    }
                    // Set after the camera move so the next fix only updates the marker and circle
                    // instead of animating the camera again.
                    locationFixed = true;
                }
                break;
            case R.id.ll_refresh:
                // Ignored while reserved or riding. Both exits of the default branch return, so
                // control never falls into the scan case.
                switch (mode) {
                    case 2:
                    case 3:
                        return;
                    default:
                        hideBikePanels();
                        // With a route on the map, the route is cleared and the camera recentered.
                        // locationFixed ends true only if a fix exists, otherwise the next fix
                        // still moves the camera.
                        if (mapManager.getRouteOverlay() != null) {
                            locationFixed = false;
                            followLocation = true;
                            mapManager.clearWalkRoute();
                            moveCameraTo(currentLatLng);
                            requestNearbyBikes();
                            locationFixed = currentLatLng != null;
                        } else {
                            requestNearbyBikes();
                        }
                        mapManager.addMarkers(0);
                        return;
                }
            case R.id.ll_scan_qrcode:
                // Gates run in order and the first failing one wins: park info dialog, login,
                // banned (status 4), no deposit, certification 0, certification -1, balance at or
                // below 0. Only when all pass does the scanner open.
                if (!showParkInfoDialog()) {
                    if (QBikeApplication.getInstance().isLoggedIn()) {
                        if (bikeStatus != null && bikeStatus.getUserStatus() == 4) {
                            showBannedDialog();
                            break;
                        }
                        if (QBikeApplication.getInstance().getPaymentCash() != 1) {
                            startActivity(new Intent(this, DepositRechargeActivity.class));
                            break;
                        }
                        if (QBikeApplication.getInstance().getCertification() == 0) {
                            startActivity(new Intent(this, AuthenticationActivity.class));
                            break;
                        }
                        if (QBikeApplication.getInstance().getCertification() == -1) {
                            showAuthRequiredDialog();
                            break;
                        }
                        if (bikeStatus != null && bikeStatus.getBalance() <= 0) {
                            showInsufficientBalanceDialog();
                            break;
                        }
                        ScanCodeActivity.start(this, false);
                        break;
                    }
                    LoginActivity.start(context);
                }
                break;
            case R.id.ll_send_back:
                // Asks whether the lock is closed; only the locked answer posts the return
                // request, whose result picks the next screen.
                ReturnCartDialogs.getInstance(this).showReturnConfirm(new ReturnCartDialogs.ReturnCartListener() {
                    @Override public void onLocked() {
                        showProgress();
                        requestReturnCar();
                    }

                    @Override public void onStillUnlocked() {
                    }
                });
                break;
            case R.id.imageView_service:
                // The icons are fetched only while the cached list is empty; the response handler
                // shows the popup itself.
                if (serviceIcons.isEmpty()) {
                    requestServiceIcons();
                    break;
                }
                showServiceIcons();
                break;
            case R.id.btn_bicycling:
                if (QBikeApplication.getInstance().isLoggedIn()) {
                    // As on the scan path, status 4 is checked only when bikeStatus is known. A login
                    // before the status response arrives reaches this with bikeStatus still null.
                    if (bikeStatus != null && bikeStatus.getUserStatus() == 4) {
                        showBannedDialog();
                        break;
                    }
                    // Unlike the scan path, this checks isAuthenticated rather than certification
                    // 0 and has no balance check. A low balance shows up instead as a tip error on
                    // the reserve request.
                    if (QBikeApplication.getInstance().getPaymentCash() != 1) {
                        startActivity(new Intent(this, DepositRechargeActivity.class));
                        break;
                    }
                    if (!QBikeApplication.getInstance().isAuthenticated()) {
                        startActivity(new Intent(this, AuthenticationActivity.class));
                        break;
                    }
                    if (QBikeApplication.getInstance().getCertification() == -1) {
                        showAuthRequiredDialog();
                        break;
                    }
                    // reserveBike reads mapManager's center and bikePoint, which a bike-marker tap
                    // sets.
                    reserveBike();
                    break;
                }
                LoginActivity.start(context);
                break;
            case R.id.ll_use_bike_ring:
                requestRingBike();
                break;
            case R.id.btn_cancel_reserve:
                showCancelReserveDialog();
                break;
            default:
                break;
        }
    }

    //请求附近单车
    private void requestNearbyBikes() {
        // Falls back to the current fix when no center has been set yet. With neither, nothing is
        // requested.
        if (mapManager.getCenter() == null && currentLatLng != null) {
            mapManager.setCenter(currentLatLng);
        }
        if (mapManager.getCenter() != null) {
            if (refreshAnimation != null) {
                refreshImage.startAnimation(refreshAnimation);
            }
            // Without a city code the request is deferred: reverseGeocodeForCity sets adCode and
            // calls this method again. For example, the first call with adCode "" geocodes the
            // center, and the second call posts the search.
            if (adCode.equals("")) {
                reverseGeocodeForCity(new LatLonPoint(mapManager.getCenter().latitude, mapManager.getCenter().longitude));
            } else {
                mapManager.animateCenterMarker();
                Logger.getInstance().debug("show","start call requestNearbyBikes()");
                Logger.getInstance().debug("show","dragLatitude:" + mapManager.getCenter().latitude + ",dragLongitude:" + mapManager.getCenter().longitude + ",centerAdCode:" + adCode);
                // An invalid center sends no request.
                if (isValidLatLng(mapManager.getCenter())) {
                    QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/near");
                    params.addParameter("dragLatitude", mapManager.getCenter().latitude);
                    params.addParameter("dragLongitude", mapManager.getCenter().longitude);
                    params.addParameter("dragCityId", adCode);
                    params.post(new QbikeCallback<NearbyBike>(MainActivity.this, requestNearby, NearbyBike.class));
                    Logger.getInstance().debug("show", "call requestNearbyBikes()");
                }
            }
        }
    }

    //请求用户信息
    private void requestUserInfo() {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/user/info");
        params.get(new QbikeCallback<UserInfo>(MainActivity.this, requestUserInfo, UserInfo.class));
    }

    //预定单车
    private void reserveBike() {
        hideBikePanels();
        Logger.getInstance().debug("----预约的起点坐标", "dragLatitude:" + mapManager.getCenter().latitude + ",dragLongitude:" + mapManager.getCenter().longitude);
        Logger.getInstance().debug("----预约的单车坐标", "dragLatitude:" + mapManager.getCenter().latitude + ",dragLongitude:" + mapManager.getCenter().longitude);
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/reserve");
        params.addParameter("bikeNum", bikeNum);
        params.addParameter("walkTime", walkTime);
        params.addParameter("dragLatitude", mapManager.getCenter().latitude);
        params.addParameter("dragLongitude", mapManager.getCenter().longitude);
        params.addParameter("bikeLatitude", bikePoint.getLatitude());
        params.addParameter("bikeLongitude", bikePoint.getLongitude());
        params.post(new QbikeCallback<ReserveBike>(MainActivity.this, requestReserve, ReserveBike.class));
    }

    /**
     * A success cancels the shared reservation countdown and re-reads the user status, which
     * returns the screen to idle.
     */
    private void cancelReserve() {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/reserve/cancel");
        params.post(new QbikeCallback<String>(MainActivity.this, requestCancelReserve));
    }

    //获取用户状态信息
    private void requestUserStatus() {
        needRefreshStatus = false;
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/user/status/info");
        params.post(new QbikeCallback<UserBikeStatus>(MainActivity.this, requestUserStatus, UserBikeStatus.class));
    }

    // 处理请求成功的回调
    @Override public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case requestNearby:
                ToastUtils.trackEvent(R.string.string_talkingdata_0x1005);//TD点
                // Records where and when this search happened so onCameraChangeFinish can throttle
                // the next one.
                lastCenter = mapManager.getCenter();
                lastSearchTime = System.currentTimeMillis();
                mapManager.setTargetPoint(null);
                refreshImage.clearAnimation();
                NearbyBike nearbyBike = (NearbyBike) baseModle.obj;
                if (nearbyBike != null) {
                    //获取附近车列表成功
                    if (nearbyBike.getStatus() == 1) {
                        AppUtils.showMessage("当前区域暂未开通服务，敬请期待");
                    } else if (nearbyBike.getStatus() == 2) {
                        AppUtils.showMessage("附近暂无车辆");
                    } else {
                        switch (mode) {
                            case 2: // 预约模式
                            case 3: // 骑行模式
                                break;
                            default:
                                mapManager.showNearbyBikes(nearbyBike, nearbyBikeAdapter);
                                break;
                        }
                    }
                }
                break;
            case 273: // 注册奖励
                // An empty string means no reward: verified users continue to the startup ads and
                // others go to authentication. Otherwise the string is parsed as an integer amount
                // and shown formatted as a price.
                String integralString = (String) baseModle.obj;
                if (TextUtils.isEmpty(integralString)) {
                    //已经实名认证，执行登录处理流程
                    if (QBikeApplication.getInstance().isAuthenticated()) {
                        showStartupFlow();
                    } else {
                        //跳转到实名认证界面
                        AuthenticationActivity.start(MainActivity.this);
                    }
                } else {
                    int integral = Integer.valueOf(integralString);
                    LoginRewardDialog dialog = LoginRewardDialog.getInstance(this);
                    dialog.showReward(AppUtils.formatPrice(integral));
                }
                break;
            case requestBilling:
                // The panel switch and route planning run even when the price body is null.
                updateBottomPanel(1);
                planWalkRoute(); // 获取费用成功之后开始规划路线为预约做准备
                // 显示每分钟花费信息
                BikeUnitPrice bikePrice = (BikeUnitPrice) baseModle.obj;
                if (bikePrice != null) {
                    // The amount is styled at size 17 and bold, the currency unit at 12.
                    SpanUtils.setStyledText(walkPriceText, new String[] {
                            AppUtils.formatPrice(bikePrice.getPrice()),
                            "元" },
                        new String[] {
                            String.valueOf(getResources().getColor(R.color.white)),
                            String.valueOf(getResources().getColor(R.color.white)) }, new String[]{"17","12"},new int []{1,0});
                    walkPriceTimeText.setText("每" + bikePrice.getTime() + "分钟");
                }
                break;
            case requestReserve:
                ToastUtils.trackEvent(R.string.string_talkingdata_0x1004);
                // The reservation panel is shown before the null check. mode turns 2 and the
                // target point is set only when a reservation came back.
                updateBottomPanel(2);
                reserveBike = (ReserveBike) baseModle.obj;
                if (reserveBike != null) {
                    mode = 2;
                    mapManager.setTargetPoint(bikePoint);
                    // 显示倒计时文字
                    bikeNumText.setText(reserveBike.getBikeNum());
                    // The shared countdown runs from the server's remaining time and returns the
                    // screen to idle when it ends.
                    CountdownTimer.getInstance()
                        .start(reserveBike.getTimeLeft(), new CountdownTimer.CountdownCallback() {
                            @Override public void onTick(int time) {
                                reserveTimeText.setText(AppUtils.formatDuration(time));
                            }

                            @Override public void onFinish() {
                                resetToIdle();
                            }
                        });
                }
                break;
            case requestCancelReserve:
                CountdownTimer.getInstance().cancel();
                requestUserStatus();
                break;
            case requestIconList:
                // Caching the list means later taps on the service button skip the request.
                serviceIcons = (ArrayList<CustomerServiceIcon>) baseModle.obj;
                showServiceIcons();
                break;
            case requestUserStatus:
                bikeStatus = (UserBikeStatus) baseModle.obj;
                if (bikeStatus != null) {
                    // Saves the rejected status under the certification key before switching on
                    // the user status.
                    PreferenceUtils.getInstance()
                        .put("login_user_certification", bikeStatus.getRejectedStatus());
                    switch (bikeStatus.getUserStatus()) {
                        case 0: // 默认无状态
                            mode = 0;
                            // Idle: reset the screen and stop the ride refresh loop.
                            resetToIdle();
                            stopCountdown();
                            break;
                        case 1: // 预约状态
                            mode = 2;
                            updateBottomPanel(2);
                            showReserveState();
                            // Stops only the ride refresh timer; showReserveState starts the
                            // shared reservation countdown.
                            stopCountdown();
                            break;
                        case 2: // 骑行状态
                            mode = 3;
                            updateBottomPanel(3);
                            showCyclingState();
                            // Riding: re-reads the status every 60 seconds so time, distance and
                            // cost stay current.
                            startCountdown();
                            break;
                        case 3: //锁定状态
                            mode = 4;
                            // resetToIdle sets mode back to 0 and shows the scan button, so the
                            // scan and lock-notice changes must come after it.
                            resetToIdle();
                            scanLayout.setVisibility(View.GONE);
                            offLockLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case requestMsgStatus:
                if (!TextUtils.isEmpty(baseModle.data)) {
                    // The data string is parsed as an integer, and a count above 0 turns the dot
                    // on.
                    msgDotStatus =
                        new MsgDotStatus(Integer.parseInt(baseModle.data) > 0);
                    setMsgDotVisible(msgDotStatus.isShow());
                }
                break;
            case requestAds:
                AdsModel homeList = (AdsModel) baseModle.obj;
                PreferenceUtils prefs = PreferenceUtils.getInstance();
                if (homeList != null) {
                    // Only the first ad is kept. An empty list clears all three startup values; a
                    // null body leaves them as they were.
                    if (homeList.getList() != null && !homeList.getList().isEmpty()) {
                        String homeUrl = homeList.getList().get(0).getListImgPath();
                        String linkUrl = homeList.getList().get(0).getTargetContent();
                        String title = homeList.getList().get(0).getTitle();
                        String oldHomeUrl = prefs.getString("startup_img_url", "");
                        if (!oldHomeUrl.equals(homeUrl)) {
                            prefs.put("startup_img_url", homeUrl);
                        }
                        if (!TextUtils.isEmpty(linkUrl)) {
                            prefs.put("startup_link_url", linkUrl);
                        } else {
                            prefs.put("startup_link_url", "");
                        }
                        if (!TextUtils.isEmpty(title)) {
                            prefs.put("startup_title", title);
                        } else {
                            prefs.put("startup_title", "");
                        }
                    } else {
                        prefs.put("startup_img_url", "");
                        prefs.put("startup_link_url", "");
                        prefs.put("startup_title", "");
                    }
                }
                break;
            case requestReturnCar:
                ToastUtils.trackEvent(R.string.string_talkingdata_0x1008);
                ReturnCarResult result = (ReturnCarResult) baseModle.obj;
                if (result != null) {
                    // Result 0 offers a retry or problem report; 1 opens the return page with the
                    // order key.
                    if (result.backBikeResult == 0) {
                        showReturnCarDialog();
                    } else if (result.backBikeResult == 1) {
                        ReturnCartActivity.start(this,result.orderKey);
                    }
                }
                break;
            case 274: // 首页弹出广告
                // Marks the app as started, so the next showStartupFlow asks for type 2 or 3
                // instead of 1.
                PreferenceUtils.getInstance().put("is_new_start_app", false);
                // A response without a body takes the empty-list path.
                ArrayList<AdsModel> dataList = baseModle.obj == null ? null : ((AdsModel) baseModle.obj).getList();
                if (dataList == null || dataList.size() == 0) { //如果数据为空，则检查登录状态
                    // arg1 is read as the popup type that requestPopupBanner gave its callback.
                    int popupType = msg.arg1; //获取本次请求业务类型
                    boolean isLogin = QBikeApplication.getInstance().isLoggedIn();
                    boolean isNewCustomer = QBikeApplication.getInstance().isNewCustomer();
                    boolean isAuth = QBikeApplication.getInstance().isAuthenticated();
                    int paymentCash = QBikeApplication.getInstance().getPaymentCash();
                    // Only a logged-in new customer who is not verified and asked for type 2 is
                    // redirected. paymentCash 0 or 2 opens deposit recharge and 1 opens
                    // authentication.
                    if (isLogin && isNewCustomer && popupType == 2 && !isAuth) {
                        //新用户未实名认证：未交押金进入押金充值页，已交押金进入实名认证页
                        if (paymentCash == 0 || paymentCash == 2) {
                            DepositRechargeActivity.start(this);
                        } else if (paymentCash == 1) {
                            AuthenticationActivity.start(this);
                        }
                    }
                } else { //跳转到广告页面
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, BarnerActivity.class);
                    intent.putExtra("data", dataList);
                    // The result code makes the next onResume skip its status refresh once.
                    startActivityForResult(intent, bannerRequestCode);
                }
                break;
            case requestUserInfo:
                UserInfo info = (UserInfo) baseModle.obj;
                // A response without a body saves nothing. The three saved values feed
                // getPaymentCash, isAuthenticated and isNewCustomer.
                if (info == null) {
                    break;
                }
                PreferenceUtils.getInstance().put("login_user_paymentCash", info.paymentCash);
                PreferenceUtils.getInstance().put("login_user_nameAuth", info.nameAuth);
                PreferenceUtils.getInstance().put("login_user_isNewCustomer", info.newCustomer);
                break;
            default:
                break;
        }
    }

    //骑行中每60秒刷新一次用户状态
    private void startCountdown() {
        CountdownTimer.CountdownCallback callback = new CountdownTimer.CountdownCallback() {
            @Override public void onTick(int time) {
            }

            @Override public void onFinish() {
                requestUserStatus();
                countdownTimer.start(60, this);
            }
        };
        countdownTimer.start(60, callback);
    }

    //停止倒计时
    private void stopCountdown() {
        countdownTimer.cancel();
    }

    //显示预约状态
    private void showReserveState() {
        if (bikeStatus != null) {
            dragPoint = new LatLonPoint(Double.valueOf(bikeStatus.getPositions().getDragLatitude()),
                Double.valueOf(bikeStatus.getPositions().getDragLongitude()));
            bikePoint = new LatLonPoint(Double.valueOf(bikeStatus.getPositions().getBikeLatitude()),
                Double.valueOf(bikeStatus.getPositions().getBikeLongitude()));
            mapManager.setTargetPoint(null);
            reverseGeocodeLocation(bikePoint); // 获取单车所在地址
            planWalkRoute();
            bikeNumText.setText(bikeStatus.getBikeNum());
            CountdownTimer.getInstance().start(bikeStatus.getTimeLeft(), new CountdownTimer.CountdownCallback() {
                @Override public void onTick(int seconds) {
                    Logger.getInstance().debug("----时间", seconds + "");
                    reserveTimeText.setText(AppUtils.formatDuration(seconds));
                }

                @Override public void onFinish() {
                    resetToIdle();
                }
            });
        }
    }

    //显示骑行状态
    private void showCyclingState() {
        if (bikeStatus != null) {
            cyclingBikeNumText.setText(bikeStatus.getBikeNum());
            mapManager.resetSelection(false, mode, true);
            mapManager.removeBikeMarkers();
            SpanUtils.setStyledText(cyclingTimeText,
                new String[] { AppUtils.formatMinutes(bikeStatus.getUseTime()), "分" },
                new String[] {
                    String.valueOf(getResources().getColor(R.color.white)),
                    String.valueOf(getResources().getColor(R.color.white)) }, new String[] { "17", "12" },
                new int[] { 1, 0 });
            SpanUtils.setStyledText(cyclingDistanceText,
                new String[] { bikeStatus.getDistance() + "", "米" },
                new String[] {
                    String.valueOf(getResources().getColor(R.color.white)),
                    String.valueOf(getResources().getColor(R.color.white)) }, new String[] { "17", "12" },
                new int[] { 1, 0 });
            SpanUtils.setStyledText(estimateCostText, new String[] { "预计费用", AppUtils.formatPrice(bikeStatus.getCost()), "元" },
                new String[] {
                    String.valueOf(getResources().getColor(R.color.color_999999)),
                    String.valueOf(getResources().getColor(R.color.color_ff6008)),
                    String.valueOf(getResources().getColor(R.color.color_999999)) },
                new String[] { "13", "18", "13" }, new int[] { 0, 1, 0 });
        }
    }

    //重置为空闲状态
    private void resetToIdle() {
        mode = 0;
        reserveTimeText.setText("");
        refreshLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
        sendBackLayout.setVisibility(View.GONE);
        offLockLayout.setVisibility(View.GONE);
        if (null != locationClient) {
            switch (mode) {
                case 2: //预约界面，不清除步行路径
                case 3: //骑行界面，不清除步行路径
                    break;
                default:
                    mapManager.clearWalkRoute();
                    break;
            }
            hideBikePanels();
            setTitleBarMode(1);
            moveCameraTo(currentLatLng);
            mapManager.addMarkers(mode);
        }
    }

    public void moveCameraTo(LatLng location){
        Logger.getInstance().debug("----------------", "地图移动方法");
        // This animates over 1000 ms to zoom 17. Callers pass currentLatLng, which stays null
        // until the first fix; the camera then stays where it is.
        if (location == null) {
            return;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17),1000, mapAnimCallback);
    }

    // 根据经纬度反向编码获取详细地址
    public void reverseGeocodeLocation(LatLonPoint point) {
        final RegeocodeQuery query = new RegeocodeQuery(point, regeocodeRadius, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Handles a LoginOut event by returning to idle and showing the logged-out person icon.
     */
    public void onEventMainThread(LoginOut loginOut){
        resetToIdle();
        titleBar.setLeftResources(R.drawable.icon_person_not_login, TitleBarLayout.DisplayMode.IMAGE);
    }

    /**
     * Clears any selected bike, then refreshes the user status and the message dot for the new
     * account.
     */
    @Override public void onLoginSuccess(LoginModel model) {
        titleBar.setLeftResources(R.drawable.icon_titlebar_home_person, TitleBarLayout.DisplayMode.IMAGE);
        boolean removed = mapManager.resetSelection(true, mode, true);
        if (removed) {
            hideBikePanels();
        }
        requestUserStatus();
        requestMsgStatus();
    }

    public void setMsgDotVisible(boolean visible) {
        titleBar.setMsgDotStatus(visible);
    }

    @Override public void onLoginFailed() {
        super.onLoginFailed();
        titleBar.setLeftResources(R.drawable.icon_person_not_login, TitleBarLayout.DisplayMode.IMAGE);
    }

    //响应失败。有些错误码不需要统一处理。按不同功能处理
    @Override public boolean handleResponseError(Message msg) {
        hideProgress();
        Logger.getInstance().debug("---handleResponseError", "失败" + msg.what);
        refreshImage.clearAnimation();
        boolean error = super.handleResponseError(msg);
        switch (msg.what) {
            case requestReserve:
                boolean removed = mapManager.resetSelection(true, mode, true);
                if (removed) {
                    hideBikePanels();
                }
                break;
            case requestBilling:
                hideBikePanels();
                break;
            case requestUserStatus:
                error = false;
                break;
            case requestMsgStatus:
                error = false;
                break;
            case requestAds:
                error = false;
                break;
            case requestReturnCar:
                showReturnCarDialog();
                break;
            case 274:
                error = false;
                break;
            case 273:
                showStartupFlow();
                break;
            default:
                break;
        }
        return error;
    }

    //登录超期。全部都是返回到首页。暂时不考虑界面不是首页的情况
    @Override public boolean handleSessionTimeout(Message msg) {
        resetToIdle();
        titleBar.setLeftResources(R.drawable.icon_person_not_login, TitleBarLayout.DisplayMode.IMAGE);
        return super.handleSessionTimeout(msg);
    }

    //响应失败错误码
    @Override public boolean handleTipError(Message msg) {
        switch (msg.what) {
            case requestReserve:
                boolean removed = mapManager.resetSelection(true, mode, false);
                if (removed) {
                    hideBikePanels();
                }
                showInsufficientBalanceDialog();
                break;
            case requestUserStatus:
                needRefreshStatus = true;
                break;
            default:
                break;
        }
        return super.handleTipError(msg);
    }

    //显示关锁弹窗
    public void showReturnCarDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_return_car, null);
        ImageView closeImage = (ImageView) dialogView.findViewById(R.id.return_close);
        TextView msg = (TextView) dialogView.findViewById(R.id.return_text);
        TextView problem = (TextView) dialogView.findViewById(R.id.return_problem);
        TextView retryReturn = (TextView) dialogView.findViewById(R.id.return_car);
        final SizedDialog dialog = new SizedDialog(this);
        dialog.setContentView(dialogView);
        dialog.showAtGravityAndWidth(Gravity.BOTTOM,screenWidth);
        String [] texts = {"1.请点击“重试还车”并确认您的车已上锁。\n2.多次尝试失败后,请点击“问题上报”,","上报问题后,我们将冻结账户并停止计费。","\n3.我们将24小时解决还车失败问题并解冻您的账户。"};
        String [] colors = {String.valueOf(getResources().getColor(R.color.color_555555)),String.valueOf(getResources().getColor(R.color.color_ff6008)),String.valueOf(getResources().getColor(R.color.color_555555))};
        String [] sizes = {"14","14","14"};
        SpanUtils.appendStyledText(msg, texts, colors, sizes);
        retryReturn.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                dialog.dismissWithCallback();
                showProgress();
                requestReturnCar();
            }
        });
        problem.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                dialog.dismissWithCallback();
                ProblemReportActivity.start(MainActivity.this, bikeStatus.getBikeNum());
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissWithCallback();
            }
        });
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process after the default back handling.
        System.exit(0);
    }

    /**
     * Order matters: the map view is created first, then sizes and paddings are read, then every
     * listener and the timer are built before initViews and initMapComponents use them.
     * Permission, startup banner and update checks come last.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 地图绘制
        mapView.onCreate(savedInstanceState);
        //获地图屏幕宽、高
        screenWidth = (int) ScreenUtils.getScreenWidth();
        screenHeight = (int) ScreenUtils.getScreenHeight();
        topPadding =
            getResources().getDimensionPixelSize(R.dimen.dimen_245); //Map上边Padding
        sidePadding =
            getResources().getDimensionPixelSize(R.dimen.dimen_20); //Map左右边Padding
        //包装回调
        mapAnimCallback = new CancelableCallbackAdapter();
        //定位监听
        locationSource = new LocationSourceImpl();
        cameraListener = new CameraChangeListener();
        markerClickListener = new MarkerClickListener();
        mapClickListener = new MapClickListener();
        mapLoadedListener = new MapLoadedListener();
        mapTouchListener = new MapTouchListener();
        routeListener = new RouteListener();
        regeocodeListener = new RegeocodeListener();
        // The listeners and timer are created before initViews and initMapComponents,
        // because both use them right away.
        countdownTimer = new CountdownTimer();
        initViews();
        initMapComponents(); // 初始化地图组件
        // The flag still holds its initial true here, so coarse location is always requested on
        // create.
        if (hasLocationPermission) {
            requestMissingPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION });
        }
        requestBanner();
        AppUpdater.getInstance().checkForUpdate(this, false);
    }

    /**
     * deactivate stops and destroys the location client, which otherwise keeps locating in the
     * background.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        locationSource.deactivate();
    }

    /**
     * Unverified users go through reward registration again; verified ones continue to the startup
     * ads.
     */
    public void onEventMainThread(LoginRewardEvent event) {
        if(!QBikeApplication.getInstance().isAuthenticated()){
            requestRewardRegister();
        }else{
            showStartupFlow();
        }
    }

    /**
     * Keeps the pushed state so later calls to setTitleBarMode(1) can restore the dot.
     */
    public void onEventMainThread(MsgDotStatus msgDotStatus) {
        this.msgDotStatus = msgDotStatus;
        setMsgDotVisible(msgDotStatus.isShow());
    }

    public void onEventMainThread(PushMessageInfo messageInfo) {
        // A type 1 push with result 1 re-reads the user status, which switches the screen to
        // riding when the server reports status 2.
        if (messageInfo.getType() == 1 && messageInfo.getUseBikeResult() == 1) {
            Logger.getInstance().debug("----开锁", "开锁成功");
            requestUserStatus();
        }
    }

    /**
     * Drops the location helper, clears the route and stops both timers. With followLocation
     * false, the first fix after resume redraws the marker but neither moves the camera nor
     * searches.
     */
    @Override protected void onPause() {
        super.onPause();
        Logger.getInstance().debug("---onPause", "onPause");
        mapView.onPause();
        if (locationMarkerHelper != null) {
            locationMarkerHelper.unregister();
            locationMarkerHelper.setMarker(null);
            locationMarkerHelper = null;

        }
        mapManager.clearWalkRoute();
        locationFixed = false;
        userTouchedMap = false;
        followLocation = false;
        stopCountdown();
        CountdownTimer.getInstance().cancel();
    }

    /**
     * Rebuilds the helper dropped in onPause. A normal resume refreshes the message dot and, 100
     * ms later, the user status or idle screen; a resume right after a banner or recharge result
     * only resets the flag.
     */
    @Override protected void onResume() {
        super.onResume();
        Logger.getInstance().debug("-------onResume","onResume,isRunOnResume:" + runOnResume);
        mapView.onResume();
        if (locationMarkerHelper == null) {
            locationMarkerHelper = new LocationMarkerHelper(this);
            locationMarkerHelper.register();
            //设置箭头的图标
            locationMarkerHelper.setMarker(mapManager.getLocationMarker());
        }
        if (runOnResume) { //此逻辑用于解决启动页广告返回时再次执行OnResume的问题
            //只有登录的情况下，才去查消息列表
            if (QBikeApplication.getInstance().isLoggedIn()) {
                requestMsgStatus();
            }
            titleBar.postDelayed(new Runnable() {
                @Override public void run() {
                    if (QBikeApplication.getInstance().isLoggedIn()) {
                        requestUserStatus();
                    } else {
                        resetToIdle();
                    }
                }
            }, 100);
        } else {
            runOnResume = true;
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Re-running the setup here rebuilds the map controller along with the searches.
     */
    @Override public void onPermissionsGranted(int requestCode) {
        Logger.getInstance().debug("-----onPermissionsGranted", "onPermissionsGranted");
        // Granting or denying permission runs initMapComponents again, which replaces the geocode
        // and route searches and the location marker helper.
        initMapComponents();
    }

    /**
     * Shows a settings prompt, marks the permission missing and still sets up the map without it.
     */
    @Override public void onPermissionsDenied(int requestCode) {
        String message = "请允许“CityRide”使用定位服务（进入设置>隐私>定位服务，在列表中找到“CityRide”并开启）";
        showSettingsDialog(message);
        hasLocationPermission = false;
        initMapComponents();
    }

    //根据经纬度反向解析城市编码
    public void reverseGeocodeForCity(LatLonPoint point) {
        GeocodeSearch search = new GeocodeSearch(context);
        RegeocodeQuery query = new RegeocodeQuery(point, regeocodeRadius, GeocodeSearch.AMAP);
        search.getFromLocationAsyn(query);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) { }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        //地址信息
                        adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                        requestNearbyBikes();
                    }
                } else {
                    Logger.getInstance().error("onRegeocodeSearched", "errorcode:" + rCode);
                }
            }
        });
    }

    //逆地理编码结果监听
    public class RegeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        }

        //用于显示步行路径的地址信息
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null
                    && regeocodeResult.getRegeocodeQuery().getRadius() == regeocodeRadius) //地址信息
                {
                    formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    bikeAddressText.setText(formatAddress);
                    reserveAddressText.setText(formatAddress);
                }
            } else {
                Logger.getInstance().error("onRegeocodeSearched", "errorcode:" + rCode);
            }
        }
    }

    /**
     * Passed to camera animations and zoomToSpan where a callback is needed; both events are
     * ignored.
     */
    public class CancelableCallbackAdapter implements AMap.CancelableCallback {

        @Override
        public void onFinish() { }

        @Override
        public void onCancel() { }
    }

    /**
     * 绘制步行路线 导航回调 出错时 弹框提示
     */
    public class RouteListener implements RouteSearch.OnRouteSearchListener {

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
            // The center screen marker is removed before drawing, so the route's start and end
            // markers replace the center pin.
            hideProgress();

            if (mapManager.getScreenMarker() != null) {
                mapManager.getScreenMarker().remove();
                mapManager.setScreenMarker(null);
            }
            WalkPath walkPath;

            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                    if (walkRouteResult.getPaths().size() > 0) {
                        mapManager.setWalkRouteResult(walkRouteResult);
                        // Only the first path is drawn and measured.
                        walkPath = walkRouteResult.getPaths().get(0);
                        WalkRouteOverlay overlay = new WalkRouteOverlay(
                            MainActivity.this,
                            aMap,
                            walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                        overlay.removeFromMap();
                        overlay.setNodeIconVisibility(false);
                        overlay.addToMap();
                        // The zoom keeps the route inside the top and side margins, then the
                        // camera animates to the route's target.
                        overlay.zoomToSpan(topPadding, sidePadding, mapAnimCallback);
                        mapManager.setRouteOverlay(overlay);
                        moveCameraTo(new LatLng(walkRouteResult.getTargetPos().getLatitude(), walkRouteResult.getTargetPos().getLongitude()));
                        int distance = (int) walkPath.getDistance();
                        int duration = (int) walkPath.getDuration();
                        // The formatted minutes are kept for the reserve request as well as shown;
                        // distance is shown as whole meters.
                        walkTime = AppUtils.formatMinutes(duration);
                        SpanUtils.setStyledText(walkTimeText,
                            new String[] { walkTime, "分钟" },
                            new String[] {
                                String.valueOf(getResources().getColor(R.color.white)),
                                String.valueOf(getResources().getColor(R.color.white)) },
                            new String[] { "17", "12" }, new int[] { 1, 0 });
                        SpanUtils.setStyledText(walkDistanceText,
                            new String[] { distance + "", "米" },
                            new String[] {
                                String.valueOf(getResources().getColor(R.color.white)),
                                String.valueOf(getResources().getColor(R.color.white)) },
                            new String[] { "17", "12" }, new int[] { 1, 0 });
                    } else if (walkRouteResult != null && walkRouteResult.getPaths() == null) {
                        AppUtils.showToastById(R.string.no_result);
                    }
                } else {
                    AppUtils.showToastById(R.string.no_result);
                }
            } else {
                AppUtils.showMessage(AppUtils.getStringById(R.string.no_result) + "(" + rCode + ")");
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {

        }
    }

    //Map触摸事件监听
    public class MapTouchListener implements AMap.OnMapTouchListener {
        /**
         * Only marks that a touch happened; onCameraChange reads it to hide info windows on
         * user-driven moves.
         */
        @Override
        public void onTouch(MotionEvent motionEvent) {
            userTouchedMap = true;// 触摸地图后，地图移动时隐藏信息窗
        }
    }

    //Marker点击事件
    public class MarkerClickListener implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            switch (mode) {
                case 2: //预约界面禁用点击
                case 3: //骑行界面禁用点击
                    break;
                default:
                    if (aMap!=null) {
                        Logger.getInstance().debug("MarkerClick", marker.getObject()+"");
                        String markerName = marker.getObject()+"";
                        if (markerName.equals("end_marker") || markerName.equals("start_marker") || markerName.equals("marker_location")) {
                            return true;
                        }
                        mapManager.clearWalkRoute();
                        LatLng latLng = marker.getPosition();
                        bikePoint = new LatLonPoint(latLng.latitude,latLng.longitude);
                        BikeInfo bikeItem = (BikeInfo) marker.getObject();
                        if (bikeItem!=null) {
                            selectedMarker = marker;
                            requestBillingInfo(bikeItem.getBid(), bikeItem.getType()); // 获取预约单车费用
                            bikeNum = bikeItem.getBid();
                        }
                    }
                    break;
            }
            return true;
        }
    }

    //地图点击监听
    public class MapClickListener implements AMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            Logger.getInstance().debug("----地图点击－－", "latitude："+mapManager.getCenter().latitude+",longitude："+mapManager.getCenter().longitude);
            switch (mode) {
                case 2:// 预约界面禁用点击地图
                case 3:// 骑行界面禁用点击地图
                    break;
                default: //先判断是否需要设置默认图标
                    boolean removed = mapManager.resetSelection(true, mode, true);
                    if (removed) {
                        hideBikePanels();
                    }
                    break;
            }
        }
    }

    //地图加载好的事件
    public class MapLoadedListener implements AMap.OnMapLoadedListener {
        /**
         * Markers are added only after the map has loaded, using the mode current at that time.
         */
        @Override
        public void onMapLoaded() {
            Logger.getInstance().debug("----onMapLoaded", "加marker");
            mapManager.addMarkers(mode);
        }
    }

    public class CameraChangeListener implements AMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Hides an open info window only during moves after a user touch.
            if (mapManager.getInfoWindowMarker() != null && userTouchedMap && mapManager.getInfoWindowMarker().isInfoWindowShown()) {
                mapManager.getInfoWindowMarker().hideInfoWindow();// 地图移动操作的时候。要隐藏提示框
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Not while riding; during a ride the map follows the location instead. The center
            // becomes the screen marker's position.
            if (mode != 3) {
                if (mapManager.getScreenMarker()!=null) {
                    float distanceLine = 1000;
                    mapManager.setCenter(mapManager.getScreenMarker().getPosition()); //屏幕标志位置与中心点重合
                    // Without a prior center the distance is 0, so the first search depends only
                    // on elapsed time; lastSearchTime 0 makes that large.
                    if (lastCenter == null) {
                        lastCenter = mapManager.getCenter();
                    }
                    if (lastCenter != null) {
                        distanceLine = AMapUtils.calculateLineDistance(lastCenter, mapManager.getCenter());
                    }
                    Logger.getInstance().debug("-----中心点", "latitude："+mapManager.getCenter().latitude+",longitude："+mapManager.getCenter().longitude);
                    dragPoint = new LatLonPoint(mapManager.getCenter().latitude, mapManager.getCenter().longitude);
                    // Whole seconds are subtracted after dividing each time by 1000. For example,
                    // a search at 10.9 s and a settle at 21.0 s gives 21 - 10 = 11, which is above
                    // 10 and searches.
                    long elapsedSeconds = System.currentTimeMillis() / 1000 - lastSearchTime / 1000;
                    Logger.getInstance().debug("show","距离：" + distanceLine + ",时间：" + elapsedSeconds);
                    // For example, a move of 150 m 4 s after the last search does nothing, while
                    // 250 m searches at once. Both time and center are updated before the geocode
                    // so quick repeat moves are throttled.
                    if (distanceLine > 200 || elapsedSeconds > refreshInterval) {
                        lastSearchTime = System.currentTimeMillis();
                        lastCenter = mapManager.getCenter();
                        reverseGeocodeCenter();
                    }
                } else {
                    Logger.getInstance().error("ama","screenMarker is null");
                }
            }
        }
    }

    //期望定位类
    public class LocationSourceImpl implements LocationSource {

        @Override
        public void activate(OnLocationChangedListener listener) {
            Logger.getInstance().debug("-----activate", "激活定位");
            locationChangedListener = listener;
            locationFixed = false;
            if (locationClient == null) {
                //初始化定位
                locationClient = new AMapLocationClient(MainActivity.this);
                //初始化定位参数
                locationOption = new AMapLocationClientOption();
                //当为false时，表示连续定位
                locationOption.setOnceLocation(false);
                locationOption.setInterval(5000);
                //开启定位监听
                locationClient.setLocationListener(new AmapLocationListener());
                Logger.getInstance().debug("-----定位监听", "设置定位监听");
                //使用高精度模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                locationClient.setLocationOption(locationOption);
                //启动定位
                locationClient.startLocation();
            }
        }

        @Override
        public void deactivate() {
            locationChangedListener = null;
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = null;
        }
    }

    public class AmapLocationListener implements AMapLocationListener {
        //移动位置的标记
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Logger.getInstance().debug("-----onLocationChanged", "onLocationChanged");
            // Fixes are ignored until the map has activated location.
            if (locationChangedListener == null || aMapLocation == null) {
                return;
            }
            // Error code 0 is success. Every successful fix updates the shared LocationHolder info
            // and currentLatLng.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                LocationHolder.info.setLatitude(aMapLocation.getLatitude());
                LocationHolder.info.setLongitude(aMapLocation.getLongitude());
                LocationHolder.info.setAddress(aMapLocation.getAddress());
                Logger.getInstance().debug("-----location","CityCode:" + aMapLocation.getCityCode() + ",ADCode:" + aMapLocation.getAdCode() + "," + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude() + "," + aMapLocation.getAddress());
                LocationHolder.info.setProvince(aMapLocation.getProvince());
                LocationHolder.info.setCity(aMapLocation.getCity());
                // The area code is stored as the city code, and the first fix can copy it into
                // adCode for nearby searches.
                LocationHolder.info.setCityCode(aMapLocation.getAdCode());
                LocationHolder.info.setDistrict(aMapLocation.getDistrict());
                LocationHolder.info.setRoad(aMapLocation.getStreet());
                LocationHolder.info.setHouseNumber(aMapLocation.getStreetNum());
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                switch (mode) {
                    case 3: //骑行中定位点超出可见区域时移动地图
                        // While riding, each fix scrolls the map only when the location leaves the
                        // padded box.
                        moveMapIfAbsent(false);
                        break;
                    default:
                        break;
                }
                // The first fix after activate, resume or a button reset places the marker and
                // circle. Later fixes take the update branch below.
                if (!locationFixed) {
                    locationFixed = true;
                    // 移动并添加定位标签
                    mapManager.addLocationMarker(currentLatLng);
                    if (accuracyCircle==null) {
                        accuracyCircle = mapManager.addAccuracyCircle(currentLatLng, aMapLocation.getAccuracy());
                    }else{ //更新圆心位置和定位精度
                        accuracyCircle.setCenter(currentLatLng);
                        accuracyCircle.setRadius(aMapLocation.getAccuracy());
                    }
                    // locationMarkerHelper is set to null in onPause and rebuilt in onResume, which
                    // then gives it the location marker.
                    if (locationMarkerHelper != null) {
                        locationMarkerHelper.setMarker(mapManager.getLocationMarker());
                    }
                    if (followLocation) {
                        //分两种情况判断
                        if (mode == 3) {
                            //骑行状态下将定位点移到可见区域
                            moveMapIfAbsent(true);
                        } else {
                            //移动镜头到当前的位置
                            Logger.getInstance().debug("----------", "定位成功-移动地图");
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17f));
                        }
                        // Only outside reservation and riding, and only once per activity, does a
                        // fix start the first nearby search, filling adCode from the fix if still
                        // empty.
                        if (mode!=3) {
                            if (mode != 2) {
                                if (firstLocate) {
                                    if (TextUtils.isEmpty(adCode)) {
                                        adCode = LocationHolder.info.getCityCode();
                                    }
                                    requestNearbyBikes();
                                    firstLocate = false;
                                }
                            }
                        }
                    }
                } else { // 更新定位精度圈和定位标记
                    // This branch relies on the circle and location marker made by an earlier
                    // first-branch fix.
                    accuracyCircle.setCenter(currentLatLng);
                    accuracyCircle.setRadius(aMapLocation.getAccuracy());
                    mapManager.getLocationMarker().setPosition(currentLatLng);
                }
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Logger.getInstance().error("AmapErr", errText);
            }
        }
    }

    //定位点移出地图可显示区域时移动地图
    private void moveMapIfAbsent(boolean force) {
        //先将经纬度坐标转化为屏幕上的点
        Point point = aMap.getProjection().toScreenLocation(currentLatLng);
        Logger.getInstance().debug("-----经纬度", "latitude:"+currentLatLng.latitude+",longitude:" + currentLatLng.longitude);
        Logger.getInstance().debug("-----判断定位点是否超出范围","X:" + point.x + ",Y:" + point.y);
        // Computes the offset from the point to the target center and scrolls by it over 1000 ms.
        // force scrolls every time; otherwise it scrolls only when the point lies left of
        // sidePadding, right of width minus sidePadding, above topPadding, or below height minus
        // two side paddings.
        if (point != null) {
            //能显示的最大值范围，方向右下
            int maxX = screenWidth - sidePadding;
            int maxY = screenHeight - sidePadding - sidePadding;
            //与屏幕中心坐标的偏差，方向右下
            int deltaX;
            int deltaY;
            // Both branches give point.x minus half the width, so the point lands on the
            // horizontal center.
            if (point.x < sidePadding) {
                //偏差向左是负数
                deltaX = -(screenWidth/2 - point.x);
            } else {
                deltaX = point.x - screenWidth/2;
            }
            // The vertical target is (height + topPadding - sidePadding) / 2. For example, height
            // 1920, topPadding 700 and sidePadding 60 give 1280; a point at y 500 yields deltaY =
            // -780, scrolling the point down to 1280.
            if (point.y < topPadding) {
                //偏差向上是负数
                deltaY = -((screenHeight+topPadding - sidePadding)/2 - point.y);
            } else {
                deltaY = point.y - (screenHeight+topPadding - sidePadding)/2;
            }
            Logger.getInstance().debug("-------------","CityRide absentScreen");
            if (force) {
                aMap.animateCamera(CameraUpdateFactory.scrollBy(deltaX, deltaY), 1000, mapAnimCallback);
            }else if (point.x < sidePadding
                || point.x > maxX
                || point.y < topPadding
                || point.y > maxY) {
                aMap.animateCamera(CameraUpdateFactory.scrollBy(deltaX, deltaY), 1000, mapAnimCallback);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the banner or recharge screen skips the next onResume refresh.
        switch (requestCode) {
            case bannerRequestCode:
                runOnResume = false;
                break;
            case rechargeRequestCode:
                runOnResume = false;
                break;
            default:
                break;
        }
    }

    /**
     * Position 2 is the popup ad, and the type is also given to the callback so handleResponse can
     * read it as msg.arg1. Response and error both use the literal code 274.
     */
    private void requestPopupBanner(final int popupType) {
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/banner/index");
        params.addParameter("bannerPosition",2);
        params.addParameter("popupType",popupType);
        params.post(new QbikeCallback<AdsModel>(MainActivity.this, 274,AdsModel.class,popupType));
    }
}
