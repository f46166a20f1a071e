/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more. onCreate builds
 * the adapter over the messages list and then registers the listeners; the last step of that
 * starts the first refresh. Each load posts pageIndex and pageSize with request code 100.
 * handleResponse clears the list when pageIndex is 1, appends a non-empty page and advances
 * pageIndex, and otherwise switches to the empty view or marks the end of the data. On errors it
 * shows the empty view in its error state when nothing is loaded, or a load-error footer
 * otherwise.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.HeaderFooterRecyclerAdapter;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.MessageItem;
import com.elnovia.qbike.model.MessageList;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.ScreenUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.EmptyViewLayout;
import com.elnovia.qbike.widget.LoadMoreRecyclerView;
import com.elnovia.qbike.widget.MySwipeRefreshLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_center)
public class MessageCenterActivity extends BaseActivity {

    @ViewInject(R.id.lmrv_message)
    private LoadMoreRecyclerView recyclerView;
    @ViewInject(R.id.msrl_message)
    private MySwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.list_empty)
    private EmptyViewLayout emptyView;

    private HeaderFooterRecyclerAdapter<MessageItem> adapter;

    /**
     * These are the request kinds passed to loadMessages. Only refreshRequest changes behaviour,
     * by resetting the page; both kinds use response code 100.
     */
    private final int refreshRequest = 1;
    private final int loadMoreRequest = 2;

    /**
     * Next page to request, starting at 1. A refresh resets it and each non-empty page response
     * advances it, so after two successful loads it is 3.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * Backing list handed to the adapter. The response handlers check its size to tell a blank
     * screen from the end of the data.
     */
    private List<MessageItem> messages = new ArrayList<>();

    private void setupAdapter() {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("我的消息");

        adapter = new HeaderFooterRecyclerAdapter<MessageItem>(this, messages, R.layout.message_center_item) {
            @Override
            public void convert(RecyclerViewHolder holder, final MessageItem item, int position) {
                // pushTime is parsed with Long.valueOf, which throws NumberFormatException for any
                // value that is not a decimal integer.
                holder.setText(R.id.tv_msg_time, AppUtils.formatDateTimeSeconds(Long.valueOf(item.getPushTime())));

                // Type 3 shows only the system block with the title. Type 4 shows the activity
                // block with the title, the summary, an optional image and a click target.
                switch (item.getMessageType()) {
                    case 3:
                        holder.findView(R.id.ll_msg_activity).setVisibility(View.GONE);
                        holder.findView(R.id.ll_msg_system).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_msg_system_content, item.getTitle());
                        break;
                    case 4:
                        holder.findView(R.id.ll_msg_activity).setVisibility(View.VISIBLE);
                        holder.findView(R.id.ll_msg_system).setVisibility(View.GONE);

                        holder.setText(R.id.tv_msg_title, item.getTitle());
                        holder.setText(R.id.tv_msg_content, item.getContentSummary());

                        if (TextUtils.isEmpty(item.getMessageImg())) {
                            holder.findView(R.id.frameLayout).setVisibility(View.GONE);
                        } else {
                            holder.findView(R.id.frameLayout).setVisibility(View.VISIBLE);
                            // The image frame is sized to the screen width minus 20 dp, times
                            // 0.581. On a 1080 px screen at density 3 that is (1080 - 60) * 0.581
                            // = 592 px after truncation.
                            holder.findView(R.id.frameLayout).getLayoutParams().height = (int) ((ScreenUtils.getScreenWidth() - 20 * ScreenUtils.getDensity()) * 0.581);
                            ((ImageView) holder.findView(R.id.iv_msg_img)).setScaleType(ImageView.ScaleType.FIT_XY);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.gravity = Gravity.CENTER;
                            holder.findView(R.id.iv_msg_img).setLayoutParams(layoutParams);
                            holder.setImage(R.id.iv_msg_img, item.getMessageImg());
                        }

                        // Opening a message puts the item id and device info in the page query and
                        // turns on cookie syncing in its HtmlConfig before launching
                        // HtmlShowActivity.
                        holder.findView(R.id.ll_msg_activity).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HtmlConfig config = new HtmlConfig("https://api.rides.example/api/wap/msg/index.html?id=" + item.getId() + "&devId=" + AppUtils.getDeviceInfo(), item.getTitle());
                                config.setSyncCookie(true);
                                HtmlShowActivity.launch(MessageCenterActivity.this, config);
                            }
                        });
                        break;
                }
            }
        };

        recyclerView.setAdapter(adapter);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageCenterActivity.class));
    }

    private void loadMessages(int requestType) {
        // Only a refresh rewinds to page 1; load-more asks for whatever page the last successful
        // response advanced to.
        if (requestType == refreshRequest) {
            pageIndex = 1;
        }

        QBikeParams params = new QBikeParams("https://api.rides.example/api/route/biz/message/list");
        params.addParameter("pageIndex", pageIndex);
        params.addParameter("pageSize", pageSize);

        // Both kinds use response code 100, so handleResponse tells them apart only by pageIndex.
        // requestType is passed as the callback's last argument.
        params.post(new QbikeCallback<MessageList>(this, 100, MessageList.class, requestType));
    }

    private void setListeners() {
        recyclerView.setOnLoadListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreRecyclerView loadRecyclerView) {
                loadMessages(loadMoreRequest);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(refreshRequest);
            }
        });

        // Item clicks and long clicks do nothing here; taps on type 4 messages are handled by the
        // listener set in convert.
        adapter.setItemClickListener(new HeaderFooterRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });

        emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int state) {
                // Retrying from the empty view hides it, shows the spinner and starts a fresh
                // page-1 load.
                emptyView.setVisibility(View.GONE);
                SpanUtils.setRefreshState(swipeRefresh, true);
                loadMessages(refreshRequest);
            }
        });

        // The initial load starts here, once every listener exists, with the spinner shown until a
        // response handler clears it.
        SpanUtils.setRefreshState(swipeRefresh, true);
        loadMessages(refreshRequest);
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        SpanUtils.setRefreshState(swipeRefresh, false);
        // The payload is cast before the switch, so msg.obj must be a BaseModle for every response
        // code this screen receives.
        MessageList datas = (MessageList) ((BaseModle) msg.obj).obj;

        switch (msg.what) {
            case 100:
                // pageIndex is 1 only before the first successful page of a load sequence. A
                // refresh therefore drops the old items just before the new page is added.
                if (pageIndex == 1) {
                    adapter.clearItems();
                }

                if (datas != null && datas.getResult() != null && !datas.getResult().isEmpty()) {
                    pageIndex++;
                    emptyView.setVisibility(View.GONE);
                    adapter.addItems(datas.getResult());
                    // Any non-empty page keeps load-more on, even one shorter than pageSize; the
                    // end is detected only by a following empty page.
                    recyclerView.setHasMore(true);
                } else {
                    // An empty page with no items loaded shows empty state 3, while an empty page
                    // after earlier ones just stops further load-more.
                    if (messages.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setState(3);
                        recyclerView.showEmpty();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setHasMore(false);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        SpanUtils.setRefreshState(swipeRefresh, false);
        switch (msg.what) {
            case 100:
                // With nothing shown, the empty view takes error state 1 with its retry button.
                // With items shown, they stay and the list shows a load-error footer.
                if (messages.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(1);
                    recyclerView.showEmpty();
                } else {
                    recyclerView.showLoadError();
                }
                break;
        }
        return super.handleResponseError(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupAdapter must run first, because setListeners attaches an item listener to the
        // adapter and starts the first load.
        setupAdapter();
        setListeners();
    }
}
