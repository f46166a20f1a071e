// Stand-in for RichText: renders an HTML string into a TextView with android.text.Html.
package com.zzhoujay.richtext;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String text;

    private RichText(String text) {
        this.text = text;
    }

    public static RichText a(String text) {
        return new RichText(text);
    }

    @SuppressWarnings("deprecation")
    public void a(TextView textView) {
        // Unlike RichText, images aren't loaded: no ImageGetter is passed.
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));
        }
    }
}
