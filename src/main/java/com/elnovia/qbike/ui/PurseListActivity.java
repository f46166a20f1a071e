/*
 * Shows the wallet transaction history as a paged list with pull-to-refresh and load-more.
 * loadPurseDetail posts the page number and page size, tagging the request with 100 and the load
 * type. handleResponse takes the type from message.arg1 and passes it, with the page's list, to
 * onDataLoaded, which replaces or appends rows and advances pageIndex. Both onDataLoaded and
 * handleResponseError check purseList's size to choose between the full-screen empty view and
 * list-level states. The first refresh starts from initListeners.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.HeaderFooterRecyclerAdapter;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.PurseModel;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.EmptyViewLayout;
import com.elnovia.qbike.widget.LoadMoreRecyclerView;
import com.elnovia.qbike.widget.MySwipeRefreshLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的明细
 * 钱包交易记录
 *
 */
@ContentView(R.layout.activity_purse_list)
public class PurseListActivity extends BaseActivity {

    @ViewInject(value = R.id.purse_list)
    private LoadMoreRecyclerView listView;
    @ViewInject(R.id.purse_swipe)
    private MySwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.list_empty)
    private EmptyViewLayout emptyView;
    /**
     * Created in initViews; initListeners dereferences it, so it must exist before that call.
     */
    private HeaderFooterRecyclerAdapter<PurseModel> adapter;

    /**
     * Passed as the request type and compared in onDataLoaded to choose between replacing and
     * appending.
     */
    private final int refreshType = 1;
    private final int loadMoreType = 2;

    private ArrayList<PurseModel> purseList = new ArrayList<>();
    /**
     * Holds the next page to request: it is 1 before a refresh, 2 after a non-empty refresh, and
     * it grows by one after each non-empty load-more.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    private void initViews() {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("我的明细");

        adapter = new HeaderFooterRecyclerAdapter<PurseModel>(this, purseList, R.layout.item_purse_list) {
            @Override
            public void convert(HeaderFooterRecyclerAdapter.RecyclerViewHolder viewHolder, PurseModel model, int position) {
                TextView desText = (TextView) viewHolder.findView(R.id.item_purse_des);
                // The three arrays are parallel: segment one is the business type in color_555555
                // at size 15, and segment two is the state in color_1ead43 at size 11, with the
                // colors passed as their int values converted to strings.
                SpanUtils.appendStyledText(desText, new String[]{model.getBizTypeText() + "  ", model.getStateText()}, new String[]{PurseListActivity.this.getResources().getColor(R.color.color_555555) + "", PurseListActivity.this.getResources().getColor(R.color.color_1ead43) + ""}, new String[]{"15", "11"});
                TextView timeText = (TextView) viewHolder.findView(R.id.item_purse_time);
                timeText.setText(AppUtils.formatDateTime(model.getTransTime()));
                TextView moneyText = (TextView) viewHolder.findView(R.id.item_purse_money);
                // The amount is formatted by AppUtils and prefixed with the yuan sign.
                moneyText.setText("¥" + AppUtils.formatPrice(model.getAmount()));
                TextView typeText = (TextView) viewHolder.findView(R.id.item_purse_type);
                typeText.setText(model.getChannelText());
            }
        };
        listView.setAdapter(adapter);
    }

    private void onDataLoaded(int type, ArrayList<PurseModel> list) {
        // A null list is treated the same as an empty page.
        if (list == null || list.size() == 0) {
            // An empty refresh clears the old rows so stale data is not left on screen.
            if (type == refreshType) {
                adapter.clearItems();
            }
            // With no rows at all, the empty view is shown in state 3; otherwise rows remain and
            // load-more is switched off.
            if (purseList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(3);
                listView.showEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setHasMore(false);
            }
        } else {
            if (type == refreshType) {
                // 刷新加载第一页时清空数据源
                pageIndex = 2;
                adapter.clearItems();
            } else {
                // 加载更多
                pageIndex++;
            }
            // 更新适配器
            adapter.addItems(list);

            emptyView.setVisibility(View.GONE);
            // More is assumed after any non-empty page, even a short one, so the end is detected
            // only when a later page comes back empty.
            listView.setHasMore(true);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PurseListActivity.class);
        context.startActivity(intent);
    }

    private void loadPurseDetail(int type) {
        if (type == refreshType) {
            // A refresh always restarts at page 1, while load-more reuses the current pageIndex.
            pageIndex = 1;
        }

        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/payment/purse/detail");
        params.addParameter("pageIndex", pageIndex);
        params.addParameter("pageSize", pageSize);
        // The type is passed with the callback so the reply can be told apart as a refresh or a
        // load-more.
        params.post(new QbikeCallback<>(this, 100,
                PurseModel.class, type));
    }

    private void initListeners() {
        listView.setOnLoadListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreRecyclerView recyclerView) {
                loadPurseDetail(loadMoreType);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPurseDetail(refreshType);
            }
        });
        // Both handlers are empty, so tapping a row does nothing.
        adapter.setItemClickListener(new HeaderFooterRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int state) {
                // Retry hides the empty view, shows the spinner and reloads from page 1.
                emptyView.setVisibility(View.GONE);
                SpanUtils.setRefreshState(swipeRefresh, true);
                loadPurseDetail(refreshType);
            }
        });

        // The initial load runs here, so it starts only after every listener is attached.
        SpanUtils.setRefreshState(swipeRefresh, true);
        loadPurseDetail(refreshType);
    }

    @Override
    public void handleResponse(Message message) {
        super.handleResponse(message);
        // The spinner stops for every successful reply, whether from a refresh or a load-more.
        SpanUtils.setRefreshState(swipeRefresh, false);
        BaseModle res = (BaseModle) message.obj;
        switch (message.what) {
            case 100:
                PurseModel result = (PurseModel) res.obj;
                // arg1 carries the refreshType or loadMoreType given to loadPurseDetail.
                onDataLoaded(message.arg1, result.getResult());
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message message) {
        SpanUtils.setRefreshState(swipeRefresh, false);
        switch (message.what) {
            case 100:
                // With nothing shown yet, the error fills the screen as empty-view state 1;
                // otherwise only the load-more footer reports the error.
                if (purseList.size() == 0) {
                    // 列表为空，显示网络出错的界面
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(1);
                    listView.showEmpty();
                } else {
                    // 否则为加载更多时出现网络错误
                    listView.showLoadError();
                }
                break;
        }
        return super.handleResponseError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because initListeners uses the adapter it creates.
        initViews();
        initListeners();
    }

}
