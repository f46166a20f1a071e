/*
 * A cancelable dialog that shows itself at a chosen gravity and width, by default four fifths of
 * the screen width, and can notify a listener when closed through dismissWithCallback.
 */
package com.elnovia.qbike.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import com.elnovia.qbike.R;

public class SizedDialog extends Dialog{

	Context context;
	public SizedDialog(Context context) {
		this(context,R.style.default_dialog);
	}
	
	public SizedDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		initDialog();
	}
	
	private void initDialog() {
		setCancelable(true);
	}
	
	public interface DismissListener{
		void onDismiss();
	}
	
	DismissListener dismissListener;
	
	/**
	 * The listener fires only on this path and only if the dialog was showing; plain dismiss or
	 * cancel skips it.
	 */
	public void dismissWithCallback(){
		if(isShowing()){
			dismiss();
			if(dismissListener!=null){
				dismissListener.onDismiss();
			}
		}
	}
	
	public void showAtGravity(int gravity) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// For example, 1080 pixels wide gives 864.
		int width = (int) (displayMetrics.widthPixels * 0.8); // dialog框宽度
		showAtGravityAndWidth(gravity,width);
	}
	
	public void showAtGravityAndWidth(int gravity,int width){
		// Shown first, then the window's gravity and size are set, with the height wrapping the
		// content.
		super.show();
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(gravity);
		dialogWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
