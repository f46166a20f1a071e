/*
 * Shows a title and a block of text passed in through the title and content extras of start,
 * drawing the title bar with a back icon.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.widget.TitleBarLayout;
import com.zzhoujay.richtext.RichText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_text_show)
public class TextShowActivity extends BaseActivity {
    public static void start(Context context, String title, String content) {
        Intent intent = new Intent();
        intent.setClass(context, TextShowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @ViewInject(R.id.content)
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources(getIntent().getStringExtra("title"));
        String content = getIntent().getStringExtra("content");
        // Null or empty content is skipped, so the content view keeps its layout default.
        if (!TextUtils.isEmpty(content))
            RichText.a(content).a(contentView);
    }
}
