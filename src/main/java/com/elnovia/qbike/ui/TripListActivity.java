/*
 * Shows the user's trip history as a paged list with pull-to-refresh and load-more. onCreate
 * builds the list and listeners, shows the refresh spinner and requests the first page. loadTrips
 * posts pageIndex and pageSize under request code 256. handleResponse clears the list on page 1
 * and advances pageIndex only when a page brings trips. Refresh resets to page 1, load-more and
 * retry ask for the current pageIndex, and the empty view is shown only while no trips are listed.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.HeaderFooterRecyclerAdapter;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.TripListInfo;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的行程
 */
@ContentView(R.layout.activity_trip_list)
public class TripListActivity extends BaseActivity{
    public static void start(Context context) {
        Intent intent = new Intent(context, TripListActivity.class);
        context.startActivity(intent);
    }

    @ViewInject(R.id.trip_swipe)
    private MySwipeRefreshLayout swipeRefresh;

    @ViewInject(R.id.trip_list)
    private LoadMoreRecyclerView tripList;

    @ViewInject(R.id.list_empty)
    private EmptyViewLayout emptyView;

    /**
     * Built over trips in initViews; convert fills each row from one TripInfo.
     */
    private HeaderFooterRecyclerAdapter<TripListInfo.TripInfo> adapter;

    /**
     * 1-based number of the next page to request. For example, after pages 1 and 2 arrive with
     * trips it is 3; if page 3 comes back empty it stays 3.
     */
    private int pageIndex = 1;

    private int pageSize = 20;

    /**
     * Read by the item click handler and by the empty-state checks in both response handlers.
     */
    private ArrayList<TripListInfo.TripInfo> trips = new ArrayList<>();

     private void initViews() {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("我的行程");
        titleBar.setRightResources("需要帮助？");


        tripList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HeaderFooterRecyclerAdapter<TripListInfo.TripInfo>(this, trips, R.layout.item_trip_list) {
            @Override
            public void convert(HeaderFooterRecyclerAdapter.RecyclerViewHolder holder, TripListInfo.TripInfo model, int position) {
                holder.setText(R.id.item_trip_second, AppUtils.formatMinutes(model.useTime) + "分钟");
                holder.setText(R.id.item_trip_number, "车辆编码:" + model.bikeId);
                holder.setText(R.id.item_trip_money, "¥" + AppUtils.formatPrice(model.cost) + "元");
                holder.setText(R.id.item_trip_time, "" + AppUtils.formatDateTime(model.createTime));
            }
        };
        tripList.setAdapter(adapter);
        adapter.setItemClickListener(new HeaderFooterRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the detail screen for the tapped trip, passing its id as a string.
                RouteDetailActivity.start(TripListActivity.this, trips.get(position).id + "");
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

     private void initListeners() {
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserGuideActivity.start(TripListActivity.this);
            }
        });
         // Pull distance needed to start a refresh: 200 dp converted to pixels for this screen.
         swipeRefresh.setDistanceToTriggerSync((int) ScreenUtils.dpToPx(200.0F));
         swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             @Override
             public void onRefresh() {
                 // Resetting before the load makes the response clear the old items.
                 pageIndex = 1;
                 loadTrips();
             }
         });
         tripList.setOnLoadListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
             @Override
             public void onLoadMore(LoadMoreRecyclerView loadMoreRecyclerView) {
                 // Requests the current pageIndex, which the last successful page already
                 // advanced.
                 loadTrips();
             }
         });
         emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
             @Override
             public void onButtonClick(View view, int type) {
                 // Retry hides the empty view, shows the spinner and reloads the same page index.
                 emptyView.setVisibility(View.GONE);
                 SpanUtils.setRefreshState(swipeRefresh, true);
                 loadTrips();
             }
         });
    }

    private void loadTrips() {
        QBikeParams params = new QBikeParams("https://api.service.example/api/route/biz/user/trip");
        params.addParameter("pageIndex", pageIndex);
        params.addParameter("pageSize", pageSize);
        params.post(new QbikeCallback<TripListInfo>(this, 256, TripListInfo.class));
    }

    @Override
    public void onLoginSuccess(LoginModel model) {
        // After login, the list reloads from the current pageIndex.
        loadTrips();
    }

    @Override
    public void onLoginFailed() {
        super.onLoginFailed();
    }

    @Override
    public void handleResponse(Message msg) {
        // Any response stops the refresh spinner first.
        SpanUtils.setRefreshState(swipeRefresh, false);

        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case 256:
                TripListInfo tripListInfo = (TripListInfo) baseModle.obj;
                // Clearing happens before the emptiness check, so a refresh that returns nothing
                // leaves the list empty and shows the empty state.
                if (pageIndex == 1) {
                    adapter.clearItems();
                }
                // A null body, null result or empty page ends paging. With nothing listed the
                // empty view appears; otherwise the list is marked as having no more pages.
                if (tripListInfo == null || tripListInfo.result == null || tripListInfo.result.isEmpty()) {
                    if (trips.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setState(3);
                        tripList.showEmpty();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        tripList.setHasMore(false);
                    }
                    return;
                }
                // pageIndex advances only after a page with trips, so a failed or empty request
                // repeats the same page next time.
                pageIndex++;
                emptyView.setVisibility(View.GONE);
                adapter.addItems(tripListInfo.result);
                tripList.setHasMore(true);
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        SpanUtils.setRefreshState(swipeRefresh, false);

        // The base class handles the error first, and its result is returned unchanged.
        boolean isErrorHandled = super.handleResponseError(msg);
        switch (msg.what) {
            case 256:
                // With nothing listed, the empty view appears with its retry button; otherwise the
                // loaded trips stay and only a load error is shown at the list end.
                if (trips.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(1);
                    tripList.showEmpty();
                } else {
                    tripList.showLoadError();
                }
                break;
        }
        return isErrorHandled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        SpanUtils.setRefreshState(swipeRefresh, true);

        loadTrips();
    }
}
