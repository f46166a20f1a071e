/*
 * Shows a list of ads from the intent as a rotating carousel with one indicator dot per ad. A tap
 * on an ad opens a screen chosen by the ad's target type, then closes the banner. Pages and dots
 * are added in the same loop, so dot i belongs to page i, and the selection listener relies on
 * that match to highlight the current dot.
 */
package com.elnovia.qbike.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cry.loopviews.LoopView;
import com.cry.loopviews.listener.OnItemSelectedListener;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.AdsModel;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_banner)
public class BarnerActivity extends BaseActivity {
    /**
     * Passed to setResult in onCreate, so a caller that started this screen for a result gets 100
     * however the screen closes.
     */
    public static  int resultCode = 100;

    @ViewInject(R.id.loop_view)
    LoopView loopView;
    @ViewInject(R.id.dot_layout)
    LinearLayout dotLayout;
    ArrayList<AdsModel> adsList;
    ArrayList<ImageView> dotViews = new ArrayList<>();

    @Event(R.id.close_img)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_img:
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list arrives under the extra key data. The code below needs it non-null with at
        // least one entry, since dot 0 is highlighted unconditionally.
        adsList=(ArrayList<AdsModel>)getIntent().getSerializableExtra("data");

        for (int i=0;i<adsList.size();i++){
            AdsModel model=adsList.get(i);
            View view=LayoutInflater.from(this).inflate(R.layout.item_barner_img, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.barner_img);
            // The model rides on the view's tag, and the click handler reads it back from there.
            view.setTag(model);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdsModel model = (AdsModel)v.getTag();
                    // Types 1 and 2 pass getTargetContent on, as a page config with a dynamic
                    // title or as text. Types 3, 6, 7 and 8 open fixed screens, and any other type
                    // opens nothing. The banner finishes in every case.
                    switch (model.getTargetType()){
                        case 1:
                            HtmlConfig config =new HtmlConfig(model.getTargetContent());
                            config.setDynamicTitle(true);
                            HtmlShowActivity.launch(BarnerActivity.this,config);
                            break;
                        case 2:
                            TextShowActivity.start(BarnerActivity.this,"文本展示",model.getTargetContent());
                            break;
                        case 8:
                            AuthenticationActivity.start(BarnerActivity.this);
                            break;
                        case 3:
                            MessageCenterActivity.start(BarnerActivity.this);
                            break;
                        case 7:
                            DepositRechargeActivity.start(BarnerActivity.this);
                            break;
                        case 6:
                            LoginActivity.start(BarnerActivity.this);
                            break;
                    }
                    finish();
                }
            });
            x.image().bind(imageView, model.getListImgPath());
            loopView.addView(view);
            View dotView = LayoutInflater.from(this).inflate(R.layout.item_barner_dot, null);
            dotViews.add((ImageView)dotView.findViewById(R.id.barner_dot_img));
            dotLayout.addView(dotView);
        }
        // Sets the dot at the selected position to the selected drawable and every other dot to
        // the unselected one. For example, position 2 of four ads lights dot 2 and clears dots 0,
        // 1 and 3.
        loopView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, View view) {
                for (int i = 0; i < dotViews.size(); i++) {
                    if (position == i) {
                        dotViews.get(i).setImageResource(R.drawable.banner_item_selected);
                    } else {
                        dotViews.get(i).setImageResource(R.drawable.banner_item_unselected);
                    }
                }
            }
        });
        // Marks the first dot before any selection callback has fired.
        dotViews.get(0).setImageResource(R.drawable.banner_item_selected);
        // The carousel radius is half the loopview_width dimension, and the auto-rotation time and
        // the X and Z rotations are all set to zero.
        loopView.setAutoRotationTime(0L).setRadius(getResources().getDimension(R.dimen.loopview_width)/2).setLoopRotationX(0).setLoopRotationZ(0);
        setResult(resultCode);
        ToastUtils.trackEvent(R.string.string_talkingdata_0x1006);
    }
}
