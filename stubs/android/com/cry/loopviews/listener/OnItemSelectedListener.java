// Stand-in for LoopViews' OnItemSelectedListener: told which page the carousel turned to.
package com.cry.loopviews.listener;

import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(int position, View view);
}
