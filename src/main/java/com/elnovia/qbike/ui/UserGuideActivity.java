/*
 * Shows a server-provided list of user guide entries, each as a tappable row that opens a web
 * page. On create the list is requested while a progress indicator is shown. The reply is parsed
 * into an ArrayList of UserGuideInfo through a Gson TypeToken. One row per entry is then inflated
 * and appended to guideListLayout. A separate feedback row opens the problem feedback screen.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.UserGuideInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.widget.MineCustomLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户指南界面
 */
@ContentView(R.layout.activity_user_guide)
public class UserGuideActivity extends BaseActivity {

    @ViewInject(R.id.ll_user_guide)
    LinearLayout guideListLayout;

    /**
     * Tags the reply of the guide list request, the only request this screen sends.
     */
    private final int guideListWhat = 0x101;       // 用户指南

    private void loadGuideList() {
        showProgress();
        // The anonymous TypeToken subclass keeps the generic list type at runtime, so the callback
        // parses a list of UserGuideInfo rather than a single object.
        new QBikeParams("https://api.rideshare.example/api/route/biz/guide/list").post(new QbikeCallback<ArrayList<UserGuideInfo>>(this,
                guideListWhat, new TypeToken<ArrayList<UserGuideInfo>>() {
                }.getType()));
    }

    /**
     * 启动方法
     * @param activity
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserGuideActivity.class));
    }

    @Event(value = {R.id.mcl_feedback }, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.mcl_feedback:
                ProblemFeedbackActivity.start(this);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case guideListWhat:
                ArrayList<UserGuideInfo> userGuideInfos = (ArrayList<UserGuideInfo>) baseModle.obj;
                // Rows are appended rather than replaced, so each reply adds to whatever the
                // layout already holds; an empty list adds nothing.
                for (final UserGuideInfo guideInfo : userGuideInfos) {
                    // Each row is inflated without a parent and only attached when addView runs
                    // below.
                    View view = LayoutInflater.from(this).inflate(R.layout.user_guide_item, null);
                    MineCustomLayout layout = (MineCustomLayout) view.findViewById(R.id.mcl_user_guide);
                    layout.setText(guideInfo.getGuideName());
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // By default the server guide page is addressed by the entry id; when
                            // desType equals "1", the entry's own wapUrl is used instead. The page
                            // opens with cookie sync enabled.
                            String targetUrl = "https://api.rideshare.example/api/wap/userguide/index.html?id=" + guideInfo.getId();
                            if (guideInfo.getDesType().equals("1")) {
                                targetUrl = guideInfo.getWapUrl();
                            }
                            HtmlConfig htmlConfig = new HtmlConfig(targetUrl, guideInfo.getGuideName());
                            htmlConfig.setSyncCookie(true);
                            HtmlShowActivity.launch(UserGuideActivity.this,htmlConfig);
                        }
                    });
                    guideListLayout.addView(view);
                }
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideProgress();
        // The progress indicator is hidden before delegating; the guideListWhat case adds nothing
        // beyond the base class handling.
        boolean result = super.handleResponseError(msg);
        switch (msg.what) {
            case guideListWhat:
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("用户指南");

        loadGuideList();
    }

}
