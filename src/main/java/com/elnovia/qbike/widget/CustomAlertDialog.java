/*
 * Builds a centred pop-up dialog from a fixed layout with an optional title, a content area that
 * callers fill with text blocks or their own views, and a bottom bar of cancel and confirm
 * buttons. The constructor shows the dialog at once, looks up every view and applies the
 * two-button mode, so each later setter changes a dialog that is already on screen. setButtonMode
 * decides which buttons and divider are visible and, in mode 3, turns off content padding for
 * views added afterwards. Dismissal, the key listener and the outside-touch flag are passed
 * straight to the wrapped Dialog.
 */
package com.elnovia.qbike.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.AppUtils;

public class CustomAlertDialog {

	Context context;
	Dialog dialog;
	LinearLayout titleLayout;
	LinearLayout contentLayout;
	TextView titleView;
	TextView cancelButton;
	TextView confirmButton;
	LinearLayout bottomLayout;
	Window window;
	View spaceLine;
	/**
	 * Cleared only by button mode 3 and never set back to true; addContentView reads it to strip
	 * the content area's padding.
	 */
	boolean paddingEnabled = true;

	public CustomAlertDialog(Context mContext) {
		this.context = mContext;
		dialog = new Dialog(context, R.style.BankListDialog);
		window = dialog.getWindow();
		// Showing here means that creating this object displays the dialog; the title, message and
		// buttons are filled in while it is already visible.
		dialog.show();
		window.setContentView(R.layout.custom_alterdialog);
		// 设置窗口位置和宽度
		setWindowParams();

		titleView = (TextView) window.findViewById(R.id.title);
		titleLayout = (LinearLayout) window.findViewById(R.id.ll_title);
		// The title row starts hidden and only appears once either setTitle overload runs.
		titleLayout.setVisibility(View.GONE);
		contentLayout = (LinearLayout) window.findViewById(R.id.content);
		bottomLayout = (LinearLayout) window.findViewById(R.id.bottom_layout);
		cancelButton = (TextView) window.findViewById(R.id.cancel);
		confirmButton = (TextView) window.findViewById(R.id.confirm);
		spaceLine = window.findViewById(R.id.space_line);
		// Starts in mode 0, with both buttons and the divider between them, until the caller picks
		// another mode.
		setButtonMode(0);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Unknown mode numbers fall to default and change nothing. Modes only show or hide views, so
	 * going from 1 or 2 back to 0 restores the divider and both buttons, but mode 0 never shows
	 * the bottom bar again, so mode 3 stays in effect. Modes 1 and 2 give the single remaining
	 * button the full-width selector background.
	 */
	public void setButtonMode(int buttonMode) {
		switch (buttonMode) {
		case 3:// 只有一个信息提示
			bottomLayout.setVisibility(View.GONE);
			paddingEnabled = false;
			break;
		case 1:// 只显示取消按钮
			spaceLine.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setBackgroundResource(R.drawable.dialog_button_selector);
			break;
		case 2:// 只显示确认按钮
			spaceLine.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setBackgroundResource(R.drawable.dialog_button_selector);
			break;
		case 0:// 取消确认都显示
			spaceLine.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			cancelButton.setBackgroundResource(R.drawable.dialog_cancel_button_selector);
			confirmButton.setBackgroundResource(R.drawable.dialog_confirm_button_selector);
			break;
		default:
			break;
		}
	}

	private void setWindowParams() {
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// For example, a 1080-pixel-wide display gives a 945-pixel dialog; the cast drops any
		// fraction.
		lp.width = (int) (d.getWidth() * 0.875); // 宽度设置为屏幕的0.875
		lp.alpha = 1.0f; // 设置本身透明度
		window.setAttributes(lp);
	}

	public void setTitle(int resid) {
		titleView.setText(resid);
		titleLayout.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resid) {
		setMessage(AppUtils.getStringById(resid));
	}

	public void setMessage(String message) {
		addTextView(message,Gravity.LEFT);
	}

	/**
	 * Each call appends a new text block to the content area, so two setMessage calls show two
	 * paragraphs. Text longer than seven lines scrolls inside its block through the movement
	 * method instead of growing the dialog.
	 */
	public void addTextView(String message,int gravity) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_textview, null);
		TextView textView = (TextView) linearLayout.findViewById(R.id.text_view);
		textView.setTextColor(context.getResources().getColor(R.color.color_555555));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(message);
		textView.setScrollBarStyle(TextView.SCROLLBARS_OUTSIDE_OVERLAY);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setSingleLine(false);
		textView.setMaxLines(7);
		textView.setLayoutParams(layoutParams);
        textView.setHorizontallyScrolling(false);
        textView.setVerticalScrollBarEnabled(true);
        textView.setGravity(gravity);
        textView.setMovementMethod(new ScrollingMovementMethod());
        contentLayout.addView(linearLayout);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
		titleLayout.setVisibility(View.VISIBLE);
	}

	public CustomAlertDialog setCancelButton(int id, View.OnClickListener listener) {
		cancelButton.setText(id);
		cancelButton.setOnClickListener(listener);
		return this;
	}

	public CustomAlertDialog setCancelButton(String text, View.OnClickListener listener) {
		cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
		return this;
	}

	public CustomAlertDialog setConfirmButton(int id, View.OnClickListener listener) {
		confirmButton.setText(id);
		confirmButton.setOnClickListener(listener);
		return this;
	}

	public CustomAlertDialog setConfirmButton(String text, View.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(listener);
		return this;
	}

	public void addContentView(View view) {
		// Padding is cleared on the content container itself, so the change also applies to text
		// blocks added earlier.
		if (!paddingEnabled) {
			contentLayout.setPadding(0, 0, 0, 0);
		}

		contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideBottomLayout() {
		bottomLayout.setVisibility(View.GONE);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		dialog.setOnKeyListener(onKeyListener);
	}

	public void setCanceledOnTouchOutside(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
	}
}
