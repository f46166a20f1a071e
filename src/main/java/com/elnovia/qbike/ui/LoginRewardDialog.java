/*
 * Shows a centered reward popup with the given amount, a tappable rules line and a next button
 * that routes the user onward from application-wide account flags. The shared instance only
 * carries a Context. Each showReward call inflates fresh views, stores them in the fields and
 * builds a new dialog. Only the close icon or the next button dismisses it.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.SizedDialog;

public class LoginRewardDialog {
    private Context context;
    /**
     * Held across calls by getInstance, which swaps in the caller's context on every call.
     */
    private static LoginRewardDialog instance;
    /**
     * Overwritten on each showReward call, so these point at the views of the most recently built
     * dialog.
     */
    private TextView moneyText, nextButton, descText;
    private ImageView closeButton;

    public LoginRewardDialog(Context context) {
        this.context = context;
    }

    /**
     * One object for the process, which builds its dialogs on the latest caller's Context.
     */
    public static LoginRewardDialog getInstance(Context context) {
        if (instance == null) {
            instance = new LoginRewardDialog(context);
        }
        instance.context = context;
        return instance;
    }

    public void showReward(String money) {
        final SizedDialog dialog = new SizedDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_login_qbao_reward, null);
        moneyText = (TextView) view.findViewById(R.id.login_qbao_reward_money);
        nextButton = (TextView) view.findViewById(R.id.login_qbao_reward_next);
        descText = (TextView) view.findViewById(R.id.login_qbao_reward_des_text);
        closeButton = (ImageView) view.findViewById(R.id.login_qbao_reward_image_cancel);
        // The amount is shown as passed, with the unit character appended and no formatting.
        moneyText.setText(money + "元");
        dialog.setContentView(view);
        // Outside taps are ignored, so the user has to pick close or next.
        dialog.setCanceledOnTouchOutside(false);
        dialog.showAtGravity(Gravity.CENTER);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithCallback();
            }
        });
        // A tap anywhere on the description opens the rules page, with its title, in the in-app
        // web screen.
        descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlShowActivity.launch(context, new HtmlConfig("https://api.ride.example/api/wap/userInstructions/index.html", "活动须知"));
            }
        });
        // Styles the description as two segments, each with its own colour resource and size "10".
        // The colours are passed as decimal strings of the resolved colour ints.
        SpanUtils.appendStyledText(descText, new String[]{"具体活动细则请阅读", "《活动须知》"},
                new String[]{String.valueOf(context.getResources().getColor(R.color.color_999999)), String.valueOf(context.getResources().getColor(R.color.color_ff6008))},
                new String[]{"10", "10"});
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are read at tap time, not when the dialog was built, so they reflect
                // any change made while it was open.
                boolean isNewUser = QBikeApplication.getInstance().isNewCustomer();
                boolean isNameAuth = QBikeApplication.getInstance().isCertified();
                int payMoney = QBikeApplication.getInstance().getPaymentCash();
                dialog.dismissWithCallback();
                // A new customer goes to authentication. An uncertified user goes to deposit
                // recharge when the payment value is 0 or 2, and to authentication when it is 1. A
                // certified user only has the dialog dismissed.
                if (isNewUser) {
                    AuthenticationActivity.start(context);
                } else {
                    if (!isNameAuth) { // 未实名
                        if (payMoney == 0 || payMoney == 2) {
                            DepositRechargeActivity.start(context);
                        } else if (payMoney == 1) {
                            AuthenticationActivity.start(context);
                        }
                    } else {
                        dialog.dismissWithCallback();
                    }
                }
            }
        });
    }
}
