/*
 * Offers two dialogs for returning a bike. One is a plain centered information panel closed by its
 * own icon. The other is a lock confirmation whose two buttons report the user's answer to a
 * listener the caller supplies. The single shared instance holds only the latest Context, and each
 * call builds a new dialog from scratch.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.SizedDialog;

public class ReturnCartDialogs {

    private Context context;
    /**
     * Shared across callers; getInstance replaces its context on every call.
     */
    private static ReturnCartDialogs instance;

    public ReturnCartDialogs(Context context) {
        this.context = context;
    }

    /**
     * One object for the process, which builds its dialogs on the latest caller's Context.
     */
    public static ReturnCartDialogs getInstance(Context context) {
        if (instance == null) {
            instance = new ReturnCartDialogs(context);
        }
        instance.context = context;
        return instance;
    }

    public void showReturnCart() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_return_cart, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.return_car_close);
        final SizedDialog sizedDialog = new SizedDialog(context);
        sizedDialog.setContentView(view);
        sizedDialog.showAtGravity(Gravity.CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon is the panel's only dismiss control wired here.
                sizedDialog.dismissWithCallback();
            }
        });
    }

    public void showReturnConfirm(final ReturnCartListener listener) {

        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        // Button mode 0 is set before the content and buttons are added.
        dialog.setButtonMode(0);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_return_bike, null);
        dialog.addContentView(contentView);
        // Each button dismisses the dialog before calling the listener, so the callback runs with
        // the dialog already closed. Confirm maps to onLocked and cancel to onStillUnlocked.
        dialog.setConfirmButton("车已关锁", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onLocked();
            }
        });
        dialog.setCancelButton("还未关锁", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onStillUnlocked();
            }
        });
    }

    /**
     * Receives the answer from showReturnConfirm; each button tap fires exactly one of these
     * methods.
     */
    public interface ReturnCartListener {
        void onLocked();

        void onStillUnlocked();
    }
}
