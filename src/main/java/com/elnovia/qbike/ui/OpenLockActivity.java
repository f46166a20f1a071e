/*
 * Drives the unlock wait for one bike. onCreate reads the bikeId extra, sends the wake request
 * (code 100) and starts a progress animation. The wake response stores orderId and arms a 30
 * second timeout whose dialog can retry with a status check (code 101). A positive status response
 * or push message sets callbackReceived, which lets the animation finish and return to
 * MainActivity; any other answer rearms or fires the timeout. The animator, curValue and
 * callbackReceived are shared between these paths and the animation callbacks.
 */
package com.elnovia.qbike.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.ReturnCartInfo;
import com.elnovia.qbike.model.push.PushMessageInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.widget.CustomAlertDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:开锁中
 */
@ContentView(R.layout.activity_open_lock)
public class OpenLockActivity extends BaseActivity {
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.load_progress_tv)
    TextView progressText;

    /**
     * Read from the launch intent in onCreate and sent with the wake request.
     */
    String bikeId;
    /**
     * Set from the wake response. The timeout that leads to status checks is first armed only
     * after that, so the checks carry this value.
     */
    String orderId;
    /**
     * Set to true by a positive status check or push result, and never reset here. It makes the
     * running animation finish fast and turns its end into success.
     */
    boolean callbackReceived;

    ValueAnimator animator;
    /**
     * Start value for the next animation run. It is 0 at launch and after a retry, or the value
     * saved when a run without a callback stops at 90%.
     */
    float curValue = 0;

    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scheduled 30 s after the wake or a pending or failed status check. Retry resets progress and
     * checks the order status again; cancel closes the screen.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            final CustomAlertDialog dialog = new CustomAlertDialog(OpenLockActivity.this);
            dialog.setButtonMode(0);
            dialog.setTitle("开锁超时");
            dialog.setMessage("开锁失败,点击“重试”重新尝试开锁,多次尝试失败,请尝试使用其他单车。");
            dialog.setConfirmButton("重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    curValue = 0;
                    checkCallbackStatus();
                    startAnimation();
                }
            });
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    };


    private void startAnimation() {
        Logger.getInstance().log("openLock", "start curValue=" + curValue);
        // Runs linearly from curValue to 1 over 10 s, so from 0 the bar reaches 90% after about 9
        // s. Resuming from 0.9 gives a fresh 10 s for the last 10%.
        animator = ValueAnimator.ofFloat(curValue, 1f);
        animator.setDuration(10 * 1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // Progress is cVal times 100, truncated, so 0.905 shows 90.
                progressBar.setProgress((int) (cVal * 100f));
                Logger.getInstance().log("openLock", "cVal=" + cVal);
                // Once the callback is in, the duration drops to one second so the bar runs out
                // quickly. Without it, the run halts near 90% and saves its value for the resume.
                if (callbackReceived) {
                    animation.setDuration(1000);
                } else if (cVal >= 0.9f) {
                    curValue = cVal;
                    animation.cancel();
                    Logger.getInstance().log("openLock", "curValue=" + curValue + ",end");
                }
                progressText.setText((int) (cVal * 100) + "%  开锁中...");
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() at 90% also triggers onAnimationEnd, so this check keeps a halted run
                // from counting as success.
                if (callbackReceived) {
                    Toast.makeText(OpenLockActivity.this, "开锁成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(OpenLockActivity.this, MainActivity.class);
                    // CLEAR_TOP returns to an existing MainActivity in the task and closes the
                    // screens above it, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void requestWake() {
        QBikeParams qbikeParams = new QBikeParams("https://api.rides.example/api/route/biz/use/wake");
        qbikeParams.addParameter("bikeId", bikeId);
        qbikeParams.post(new QbikeCallback<ReturnCartInfo>(OpenLockActivity.this, 100, ReturnCartInfo.class));
    }

    private void checkCallbackStatus() {
        QBikeParams qbikeParams = new QBikeParams("https://api.rides.example/api/route/biz/use/callback/status");
        qbikeParams.addParameter("orderId", orderId);
        qbikeParams.post(new QbikeCallback<ReturnCartInfo>(OpenLockActivity.this, 101, ReturnCartInfo.class));
    }

    @Override
    public void onLoginSuccess(LoginModel loginModel) {
        requestWake();
    }

    @Override
    public void onLoginFailed() {
        finish();
    }


    @Override
    public void handleResponse(Message msg) {
        Logger.getInstance().log("openLock", "handleResponse");
        BaseModle resultModel = (BaseModle) msg.obj;
        switch (msg.what) {
            case 100:
                ReturnCartInfo returnCartInfo = (ReturnCartInfo) resultModel.obj;
                // orderId is kept for status checks, and the timeout is armed only now, 30 s after
                // the wake succeeds.
                orderId = returnCartInfo.orderId;
                handler.postDelayed(timeoutRunnable, 30 * 1000);
                break;
            case 101:
                // Any status answer removes the pending timeout first, so it does not fire after
                // this answer.
                handler.removeCallbacks(timeoutRunnable);
                ReturnCartInfo info = (ReturnCartInfo) resultModel.obj;
                if (info.isCallback == 1) {
                    callbackReceived = true;
                    // If the animation already stopped at 90%, it restarts from curValue; a
                    // running one picks up the flag on its next frame.
                    if (!animator.isRunning()) {
                        startAnimation();
                    }
                } else {
                    handler.postDelayed(timeoutRunnable, 30 * 1000);
                }
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        Logger.getInstance().log("openLock", "handleResponseError");

        switch (msg.what) {
            case 100:
                // A failed wake leaves no order to check, so the screen closes.
                finish();
                break;
            case 101:
                // A failed status check waits as a pending one does, so the timeout offers retry again.
                handler.postDelayed(timeoutRunnable, 30 * 1000);
                break;
        }
        return super.handleResponseError(msg);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bikeId = getIntent().getStringExtra("bikeId");
        requestWake();
        startAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timeout keeps its dialog from being built after the screen is gone.
        handler.removeCallbacks(timeoutRunnable);
    }

    public void onEventMainThread(PushMessageInfo info) {
        // A push is handled like a status check, except that a failed result shows the timeout
        // dialog at once rather than after 30 s.
        handler.removeCallbacks(timeoutRunnable);
        if (info.getUseBikeResult() == 1) {
            callbackReceived = true;
            if (!animator.isRunning()) {
                startAnimation();
            }
        } else {
            handler.post(timeoutRunnable);
        }
    }
}
