/*
 * Shows a four-page swipeable introduction that leads into the main screen. GuideAdapter inflates
 * one guide_item layout per page, sets its image from guideImages and marks that page's dot. It
 * also tunes the image offset and the bottom spacing by screen height through getImageTopOffset
 * and adjustBottomLayout. Pages 0 to 2 show the dot row. Page 3 hides it and makes the image
 * tappable, which stores is_guide as true, opens MainActivity and finishes this activity.
 */
package com.elnovia.qbike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.ScreenUtils;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.guides)
public class GuideActivity extends BaseActivity {

    /**
     * One drawable per page; getCount returns this length, while updateDots handles only indices 0
     * to 3.
     */
    public int[] guideImages = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4
    };
    LayoutInflater inflater;
    private ViewPager viewPager;

    int currentIndex = 0;
    boolean guideDone = false;

    // Upward shift of the guide image on small screens
    private float getImageTopOffset() {
        // Screens 480 or taller get no shift. Below that the shift is the screen height over 22,
        // times density: a height of 440 gives 20, and at density 1.5 that makes 30, which
        // createPage negates into a top margin.
        if (ScreenUtils.getScreenHeight() >= 480) {
            return 0.f;
        }
        float height = ScreenUtils.getScreenHeight() / 22;
        return ScreenUtils.getDensity() * height;
    }

    private void adjustBottomLayout(View view) {
        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)dotLayout.getLayoutParams();
        // Screen height picks the bottom padding: under 480 gets 10dp, under 800 gets 15dp, under
        // 1280 gets 20dp, otherwise 40dp. The int cast happens before the halving, so at density 2
        // the 800 to 1279 band gets dpToPx(40)/2, that is 80/2 = 40px.
        if (ScreenUtils.getScreenHeight() < 480) {
            bottomLayout.setPadding(0, 0, 0, (int) ScreenUtils.dpToPx(10.0f));
            layoutParams.topMargin = (int) ScreenUtils.dpToPx(10.0f) / 2;
        } else if (ScreenUtils.getScreenHeight() < 800) {
            bottomLayout.setPadding(0, 0, 0, (int) ScreenUtils.dpToPx(15.0f));
            layoutParams.topMargin = (int) ScreenUtils.dpToPx(25.0f) / 2;
        } else if ((ScreenUtils.getScreenHeight() < 1280)) {
            bottomLayout.setPadding(0, 0, 0, (int) ScreenUtils.dpToPx(20.0f));
            layoutParams.topMargin = (int) ScreenUtils.dpToPx(40.0f) / 2;
        } else if (ScreenUtils.getScreenHeight() >= 1280) {
            bottomLayout.setPadding(0, 0, 0, (int) ScreenUtils.dpToPx(40.0f));
            layoutParams.topMargin = (int) ScreenUtils.dpToPx(40.0f);
        }

        // The params object was changed in place; setting it back makes the new margin take
        // effect.
        dotLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void handleResponse(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive; pages beyond that pass through
        // destroyItem.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new GuideAdapter());
        viewPager.setCurrentItem(0);
    }

    class GuideAdapter extends PagerAdapter {

        /**
         * Each page carries its own dot row, so a page marks only its own index; the guide button
         * is made invisible on every handled index.
         */
        private void updateDots(int index, View view) {
            TextView guideButton = (TextView) view.findViewById(R.id.guide_button);
            LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
            ImageView guideImg = (ImageView) view.findViewById(R.id.guide_img);
            ImageView dot_1 = (ImageView) view.findViewById(R.id.dot_1);
            ImageView dot_2 = (ImageView) view.findViewById(R.id.dot_2);
            ImageView dot_3 = (ImageView) view.findViewById(R.id.dot_3);
            ImageView dot_4 = (ImageView) view.findViewById(R.id.dot_4);
            if (index == 0) {
                guideButton.setVisibility(View.INVISIBLE);
                dotLayout.setVisibility(View.VISIBLE);
                dot_1.setImageResource(R.drawable.guide_dot_selected);
                dot_2.setImageResource(R.drawable.guide_dot_normal);
                dot_3.setImageResource(R.drawable.guide_dot_normal);
                dot_4.setImageResource(R.drawable.guide_dot_normal);
            } else if (index == 1) {
                guideButton.setVisibility(View.INVISIBLE);
                dotLayout.setVisibility(View.VISIBLE);
                dot_1.setImageResource(R.drawable.guide_dot_normal);
                dot_2.setImageResource(R.drawable.guide_dot_selected);
                dot_3.setImageResource(R.drawable.guide_dot_normal);
                dot_4.setImageResource(R.drawable.guide_dot_normal);
            } else if (index == 2) {
                guideButton.setVisibility(View.INVISIBLE);
                dotLayout.setVisibility(View.VISIBLE);
                dot_1.setImageResource(R.drawable.guide_dot_normal);
                dot_2.setImageResource(R.drawable.guide_dot_normal);
                dot_3.setImageResource(R.drawable.guide_dot_selected);
                dot_4.setImageResource(R.drawable.guide_dot_normal);
            } else if (index == 3) {
                guideButton.setVisibility(View.INVISIBLE);
                // The last page hides the dots, so its dot images are left unset, and the image
                // itself becomes the exit control.
                dotLayout.setVisibility(View.GONE);
                guideImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // finish removes the guide from the back stack, so pressing Back in
                        // MainActivity does not return here.
                        PreferenceUtils.getInstance().put("is_guide", true);
                        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }

        public View createPage(ViewGroup container, int index) {
            // Inflated without a parent; the MATCH_PARENT size is applied when the page is added
            // to the container below.
            View view = inflater.inflate(R.layout.guide_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.guide_img);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Negated so that small screens pull the image upward; at 480 and taller the margin is
            // 0.
            layoutParams.topMargin = (int)-GuideActivity.this.getImageTopOffset();
            imageView.setImageResource(guideImages[index]);
            updateDots(index, view);
            adjustBottomLayout(view);
            // The page is added to the container here and the view itself is returned as the page
            // key.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
