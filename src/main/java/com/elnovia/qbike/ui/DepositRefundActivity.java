/*
 * Shows the result after a deposit refund, a recharge or an account link, chosen by the type
 * extra, with the amount taken from the money extra. Only a refund fetches user info with tag 256,
 * and its reply caches paymentCash, nameAuth and newCustomer in preferences. The see button opens
 * the wallet list for a refund or a recharge; in every case the screen closes.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.UserInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_deposit_refund)
public class DepositRefundActivity extends BaseActivity {

  /**
   * The amount from the money extra, passed to AppUtils.formatPrice for display.
   */
  private long money;
  private int refundType;

  @ViewInject(value = R.id.refund_tv_see)
  private TextView seeButton;

  @ViewInject(value = R.id.deposit_money) private TextView moneyText;

  @ViewInject(value = R.id.refund_time_tv) private TextView timeText;

  private void loadUserInfo() {
    QBikeParams params = new QBikeParams("https://api.bike-rental.example/api/user/info");
    params.get(new QbikeCallback<>(this, 256, UserInfo.class));
  }

  public static void start(Activity activity,long money,
                           int type) {
    Intent starter = new Intent(activity,
	DepositRefundActivity.class);
    starter.putExtra("money", money);
    starter.putExtra("type", type);
    activity.startActivity(starter);

  }

  @Event(value = { R.id.refund_tv_see, R.id.refund_finish }, type = View.OnClickListener.class)
  private void onClick(View view) {
    switch (view.getId()) {
    case R.id.refund_finish:
      finish();
      break;

    case R.id.refund_tv_see:
      // Types 100 and 101 both open PurseListActivity before finishing; any other type only
      // finishes, and in the linking case the see button is hidden anyway.
      if (refundType == 100) {
	PurseListActivity.start(this);
	finish();
      } else if (refundType == 101) {
	PurseListActivity.start(this);
	finish();
      } else {
	finish();
      }
      break;
    default:
      break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
    // Both extras default to 0, so a missing type falls through to the account-linking branch.
    money = getIntent().getLongExtra("money", 0);
    refundType = getIntent().getIntExtra("type", 0);
    // 100: deposit refund, 101: recharge, otherwise account linking
    if(refundType==100){
      titleBar.setMiddResources("押金退还");
      // The user info is reloaded after a refund so that the cached payment and authentication
      // flags are up to date.
      loadUserInfo();
      moneyText.setText("申请退款成功" + AppUtils.formatPrice(money) + "元");
    }else if (refundType==101){
      titleBar.setMiddResources("充值成功");
      moneyText.setText("成功充值账户" + AppUtils.formatPrice(money) + "元");
      timeText.setVisibility(View.GONE);
    }else{
      titleBar.setMiddResources("关联成功");
      moneyText.setText("关联账户成功");
      timeText.setText("您现在可以使用钱宝账户进行充值");
      seeButton.setVisibility(View.GONE);
    }

  }

  /**
   * Copies the three user flags into preferences under the same keys other screens read, such as
   * login_user_paymentCash.
   */
  @Override public void handleResponse(Message msg) {
    BaseModle baseModel = (BaseModle) msg.obj;
    switch (msg.what) {
    case 256:
      UserInfo info = (UserInfo) baseModel.obj;
      PreferenceUtils.getInstance().put("login_user_paymentCash",info.paymentCash);
      PreferenceUtils.getInstance().put("login_user_nameAuth",info.nameAuth);
      PreferenceUtils.getInstance().put("login_user_isNewCustomer",info.newCustomer);
      break;
    default:
      break;
    }
  }

}
