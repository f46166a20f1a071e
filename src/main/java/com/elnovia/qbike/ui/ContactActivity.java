/*
 * A contact screen with a phone row and a WeChat row, both bound by xUtils @Event. A tap on the
 * phone row builds a dialog that shows the tel_phone number, and confirming it dismisses the
 * dialog and dials that number with ACTION_CALL. The WeChat row is bound but has no action.
 */
package com.elnovia.qbike.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.elnovia.qbike.R;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(value = R.layout.activity_contact)
public class ContactActivity extends BaseActivity {

  /**
   * xUtils binds both view ids to this private method as click listeners, and it branches on the
   * clicked id.
   */
  @Event(value = { R.id.contact_weixin_linear, R.id.contact_tel_linear }, type = View.OnClickListener.class)
  private void onClick(View view) {
    switch (view.getId()) {
    case R.id.contact_tel_linear:
      showCallDialog();
      break;
    case R.id.contact_weixin_linear:
      break;
    default:
      break;
    }
  }

  /**
   * The number shown and the number dialled both come from the tel_phone string resource.
   */
  public void showCallDialog() {
    final CustomAlertDialog dialog = new CustomAlertDialog(this);
    // The confirm button dismisses the dialog before the call starts, so the dialog is not left
    // open behind the dialer.
    dialog.setButtonMode(0);
    dialog.addTextView(getResources().getString(R.string.tel_phone),
	Gravity.CENTER);
    dialog.setConfirmButton("呼叫", new View.OnClickListener() {

      @Override
      public void onClick(View v) {
	dialog.dismiss();
	// ACTION_CALL places the call directly instead of opening the dialer, which Android allows
	// only when the app holds the CALL_PHONE permission.
	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
	    + getResources().getString(R.string.tel_phone)));
	startActivity(intent);

      }
    });
    dialog.setCancelButton("取消", new View.OnClickListener() {

      @Override
      public void onClick(View v) {
	dialog.dismiss();

      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
    titleBar.setMiddResources("联系我们");
  }
}
