/*
 * Builds a bottom-anchored popup whose grid lists customer-service entries from the supplied
 * CustomerServiceIcon list, each showing a title and a remotely loaded image. The constructor
 * inflates the layout and sets up the grid adapter straight away. The PopupWindow itself is
 * created only on the first show call and is reused after that. Each cell's click target is chosen
 * by the icon's linkPage value, and the click also dismisses the popup. The context is cast to
 * Activity for the window alpha and for two of the entries.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.AdapterViewHolder;
import com.elnovia.qbike.adapter.ViewHolderAdapter;
import com.elnovia.qbike.model.CustomerServiceIcon;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.widget.NoScrollGridView;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CustomerServicePopup implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<CustomerServiceIcon> icons = null;
    private ViewHolderAdapter<CustomerServiceIcon> adapter;
    private NoScrollGridView serviceGrid;
    /**
     * Image options shared by every grid cell: images are stretched to the view with FIT_XY
     * instead of being cropped, and the memory cache is turned off for these binds.
     */
    ImageOptions imageOptions = new ImageOptions.Builder().setCrop(false).setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setUseMemCache(false).build();

    /**
     * Everything except the PopupWindow is built here, so getContentView returns a populated view
     * right after construction; the icon list is handed to the adapter as given.
     */
    public CustomerServicePopup(Context context, ArrayList<CustomerServiceIcon> icons) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.icons = icons;
        initView();
    }

    /**
     * 初始化弹出框
     */
    private void initView() {
        contentView = inflater.inflate(R.layout.pop_window_customer_service, null);
        serviceGrid = (NoScrollGridView) contentView.findViewById(R.id.gv_service_list);
        contentView.findViewById(R.id.tv_close).setOnClickListener(this);

        // convert runs per row: it sets the title, binds the image from item.getImg(), and then
        // attaches a click handler based on linkPage.
        adapter = new ViewHolderAdapter<CustomerServiceIcon>(context, icons, R.layout.customer_service_item) {

            @Override
            public void convert(AdapterViewHolder holder, final CustomerServiceIcon item, int position) {
                holder.setText(R.id.tv_customer_name, item.getTitle());
                x.image().bind((ImageView) holder.findView(R.id.iv_customer_icon), item.getImg(), imageOptions);
                // Only linkPage values 1, 2 and 3 attach a listener to the row container; any
                // other value leaves that row without a click handler from this code.
                switch (item.getLinkPage()) {
                    case 1://意见反馈
                        holder.findView(R.id.ll_customer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//意见反馈
                                CustomerServicePopup.this.dismiss();
                                // context is cast to Activity, so the popup must be created with
                                // an Activity context.
                                ProblemFeedbackActivity.start((Activity) context);
                            }
                        });
                        break;
                    case 2://用户指南
                        holder.findView(R.id.ll_customer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//用户指南
                                UserGuideActivity.start((Activity) context);
                                CustomerServicePopup.this.dismiss();
                            }
                        });
                        break;
                    case 3://在线客服
                        holder.findView(R.id.ll_customer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//在线客服
                                CustomerServicePopup.this.dismiss();
                                // When the user is not logged in, only the login screen is
                                // started; the chat page is opened only when a session already
                                // exists.
                                boolean isLogin = QBikeApplication.getInstance().isLoggedIn();
                                if (!isLogin) {//未登录 -> 去登陆
                                    LoginActivity.start(context);
                                } else {//登陆后的操作
                                    // The chat URL comes from AppUtils, and the config asks the
                                    // web screen to sync cookies before it loads the page.
                                    HtmlConfig config = new HtmlConfig(AppUtils.getChatUrl(), "在线客服");
                                    config.setSyncCookie(true);
                                    HtmlShowActivity.launch(context, config);
                                }
                            }
                        });
                        break;
                }
            }
        };
        serviceGrid.setAdapter(adapter);
    }

    /**
     * Assigned once in initView and used as the PopupWindow content on the first show.
     */
    View contentView;

    public View getContentView() {
        return contentView;
    }

    /**
     * 设置屏幕透明度
     * @param alpha 0.0 ~ 1.0
     */
    public void setWindowAlpha(float alpha) {
        // The host Activity's window attributes are read, changed and written back; the window
        // picks up the new alpha only through setAttributes.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    /**
     * Null until the first show; after that it is reused, so repeated shows keep the same window
     * and settings.
     */
    PopupWindow popupWindow;

    /**
     * 显示弹出框
     * @param parent
     */
    public void show(View parent) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable, together with focusable and outside-touchable, lets a touch
            // outside the popup or the back key close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.pop_window_style);
        }
        // Alpha is set to fully opaque both before showing and on dismiss, so the host window
        // stays at 1.0 either way.
        setWindowAlpha(1.0f);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The dismiss listener is replaced on every show and runs for any dismissal: the close
        // label, a row click or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * 隐藏弹出框
     */
    public void dismiss() {
        // Calling dismiss before the first show does nothing, because no window exists yet.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close label is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

}
