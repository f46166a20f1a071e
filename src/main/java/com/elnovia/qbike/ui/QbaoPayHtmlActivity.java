/*
 * Shows a web page through HtmlShowActivity and closes itself as soon as navigation reaches a URL
 * containing a given intercept string. start passes the page config and that string as extras.
 * onCreate reads the string back, and shouldOverrideUrl checks each URL against it.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnovia.qbike.model.HtmlConfig;

/**
 * 钱包支付的网页支付展示界面
 *
 */
public class QbaoPayHtmlActivity extends HtmlShowActivity {

	private String interceptUrl;

	public static void start(Context context, HtmlConfig htmlConfig, String interceptUrl) {
		Intent intent = new Intent(context, QbaoPayHtmlActivity.class);
		intent.putExtra("html_config", htmlConfig);
		intent.putExtra("interceptUrl", interceptUrl);
		context.startActivity(intent);
	}

	/**
	 * 网页跳转拦截器。网址包含拦截地址时关闭当前界面并返回true。
	 */
	@Override
	protected boolean shouldOverrideUrl(String url){
		boolean override = false;
		// This is a substring match, so the intercept string can appear anywhere in the URL.
		if (url.contains(interceptUrl)) {
			override = true;
			finish();
		}
		return override;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The intercept string is read after super.onCreate has run.
		interceptUrl = intent.getStringExtra("interceptUrl");
	}

}
