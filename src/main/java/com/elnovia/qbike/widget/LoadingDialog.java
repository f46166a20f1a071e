/*
 * A progress dialog with its own style and layout that the back key can cancel but a touch outside
 * it cannot.
 */
package com.elnovia.qbike.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.elnovia.qbike.R;

public class LoadingDialog extends ProgressDialog {
	
	public LoadingDialog(Context context) {
		super(context,R.style.Loading_Dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
