// Stand-in for zxing's Android ResultHandler: exposes a decoded result's display contents.
package com.google.zxing.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public class ResultHandler {

    private final CharSequence displayContents;

    public ResultHandler(Result rawResult) {
        displayContents = ResultParser.parseResult(rawResult).getDisplayResult();
    }

    public CharSequence getDisplayContents() {
        return displayContents;
    }
}
