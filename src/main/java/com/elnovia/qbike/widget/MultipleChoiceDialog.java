/*
 * Builds a centred dialog with an optional title, a content area for text and three tappable
 * choice rows, each given its own text and click listener. It shows itself in the constructor, so
 * callers fill in the title, message and choices while it is visible. The window takes seven
 * eighths of the screen width, and touches outside it do not close it.
 */
package com.elnovia.qbike.widget;

import android.app.Dialog;
import android.content.Context;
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

public class MultipleChoiceDialog {

	Context context;
	Dialog dialog;
	LinearLayout titleLayout;
	LinearLayout contentLayout;
	TextView titleView;

	TextView firstChoiceView;
	TextView secondChoiceView;
	TextView thirdChoiceView;
	LinearLayout bottomLayout;
	Window window;
	boolean paddingEnabled = true;

	public MultipleChoiceDialog(Context mContext) {
		this.context = mContext;
		dialog = new Dialog(context, R.style.BankListDialog);
		window = dialog.getWindow();
		dialog.show();
		// The layout must be set before the view lookups below, which search the window's content.
		window.setContentView(R.layout.custom_multiple_choice_dialog);
		// 设置窗口位置和宽度
		setWindowParams();

		titleView = (TextView) window.findViewById(R.id.title);
		titleLayout = (LinearLayout) window.findViewById(R.id.ll_title);
		// Hidden until a setTitle call shows it.
		titleLayout.setVisibility(View.GONE);
		contentLayout = (LinearLayout) window.findViewById(R.id.content);
		bottomLayout = (LinearLayout) window.findViewById(R.id.bottom_layout);
		firstChoiceView = (TextView) window.findViewById(R.id.tv_first_choice);
		secondChoiceView = (TextView) window.findViewById(R.id.tv_second_choice);
		thirdChoiceView = (TextView) window.findViewById(R.id.tv_third_choice);

		dialog.setCanceledOnTouchOutside(false);
	}

	private void setWindowParams() {
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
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
		addTextView(message,Gravity.CENTER);
	}

	/**
	 * Each call adds one more text block that scrolls past seven lines. The gravity is applied to
	 * the whole content container and its layout params, so the last call's gravity positions
	 * every block added so far.
	 */
	public void addTextView(String message,int gravity) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_textview, null);
		TextView textView = (TextView) linearLayout.findViewById(R.id.text_view);
		textView.setTextColor(context.getResources().getColor(R.color.color_2f2f2f));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(message);
		textView.setScrollBarStyle(TextView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Wrap-content width lets the container's gravity move the block; a full-width block would
		// not shift.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setSingleLine(false);
		textView.setMaxLines(7);
		textView.setLayoutParams(layoutParams);
        textView.setHorizontallyScrolling(false);
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
        contentParams.gravity = gravity;
        contentLayout.setGravity(gravity);
		contentLayout.addView(linearLayout);
	}

	/**
	 * Each setter returns this so calls can be chained; nothing here closes the dialog when a row
	 * is clicked.
	 */
	public MultipleChoiceDialog setFirstChoice(String text, View.OnClickListener listener) {
		firstChoiceView.setText(text);
		firstChoiceView.setOnClickListener(listener);
		return this;
	}
	
	public MultipleChoiceDialog setSecondChoice(String text, View.OnClickListener listener) {
		secondChoiceView.setText(text);
		secondChoiceView.setOnClickListener(listener);
		return this;
	}
	
	public MultipleChoiceDialog setThirdChoice(String text, View.OnClickListener listener) {
		thirdChoiceView.setText(text);
		thirdChoiceView.setOnClickListener(listener);
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
