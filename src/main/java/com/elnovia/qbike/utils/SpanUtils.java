/*
 * Helpers for refresh indicators and styled text. setStyledText builds one SpannableStringBuilder
 * from parallel arrays of text, colour, size and bold flags, gives each segment its own spans,
 * then sets the result on the view.
 */
package com.elnovia.qbike.utils;

import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * 富文本与刷新状态工具。颜色为颜色值的十进制字符串，字号单位为sp。
 */
public class SpanUtils {

    public static void setRefreshState(final SwipeRefreshLayout layout, final boolean refreshing) {
        // View.post runs the change on the UI thread after work already queued there, so this can
        // be called from any thread.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        });
    }

    public static void appendStyledText(TextView textView, String[] texts, String[] colors, String[] sizes) {
        // Replaces the view's text rather than adding to it; this is setStyledText without bold.
        setStyledText(textView, texts, colors, sizes, null);
    }

    /**
     * 各段文字依次拼接，bold中为1的段落加粗；bold可为null
     */
    public static void setStyledText(TextView textView, String[] texts, String[] colors, String[] sizes, int[] bold) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // colors and sizes, and bold when given, need at least texts.length entries.
        for (int i = 0; i < texts.length; i++) {
            int start = builder.length();
            builder.append(texts[i] == null ? "" : texts[i]);
            int end = builder.length();
            // Colours are parsed as signed decimal ARGB, so "-65536" is 0xFFFF0000, opaque red.
            builder.setSpan(new ForegroundColorSpan(Integer.parseInt(colors[i])), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // dip=true makes the size density-independent pixels.
            builder.setSpan(new AbsoluteSizeSpan(Integer.parseInt(sizes[i]), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold != null && bold[i] == 1) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }
}
