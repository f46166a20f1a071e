/*
 * Lists the user's negative credit records in a paged list view with pull-to-refresh and
 * load-more. setupViews binds the adapter to the creditPoints list and starts the first load.
 * setListeners then wires refresh, load-more and the empty-view retry, each of which calls
 * loadCredits with the current pageIndex. Every load uses request code refreshRequest, and
 * handleResponse edits creditPoints in place before notifying the adapter, clearing it first when
 * pageIndex is 1.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.CreditPointsAdapter;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.credit.CreditPointsList;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.EmptyViewLayout;
import com.elnovia.qbike.widget.LoadMoreListView;
import com.elnovia.qbike.widget.MySwipeRefreshLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_negative_credit)
public class NegativeCreditActivity extends BaseActivity {

    private CreditPointsAdapter adapter;

    @ViewInject(R.id.purse_list)
    private LoadMoreListView listView;

    @ViewInject(R.id.purse_swipe)
    private MySwipeRefreshLayout swipeRefresh;

    @ViewInject(R.id.list_empty)
    private EmptyViewLayout emptyView;

    /**
     * The only request code this screen uses, for the first load, refresh, load-more and retry
     * alike.
     */
    private final int refreshRequest = 1;

    /**
     * Next page to fetch. Only pull-to-refresh resets it to 1, and each non-empty response
     * advances it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    private List<CreditPointsList.CreditPoints> creditPoints = new ArrayList<>();

    private void setupViews() {
        titleBar.setBarColor(getResources().getColor(R.color.white), true);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("负面记录");

        adapter = new CreditPointsAdapter(this);
        // The adapter is given this screen's own list, which handleResponse changes directly and
        // then signals with notifyDataSetChanged.
        adapter.setItems(creditPoints);
        listView.setAdapter(adapter);
        // The first load starts before setListeners runs and without the refresh spinner being
        // turned on.
        loadCredits();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, NegativeCreditActivity.class));
    }

    private void setListeners() {
        listView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
            @Override
            public void onLoadMore(LoadMoreListView loadListView) {
                loadCredits();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rewinding to page 1 makes handleResponse clear the old records when the response
                // arrives.
                pageIndex = 1;
                loadCredits();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int state) {
                // Retry reloads at the current pageIndex, which is still 1 if no page has loaded
                // yet.
                emptyView.setVisibility(View.GONE);
                SpanUtils.setRefreshState(swipeRefresh, true);
                loadCredits();
            }
        });
    }

    private void loadCredits() {
        QBikeParams params = new QBikeParams("https://api.rides.example/api/route/biz/credit/score/list");
        // The type parameter is sent as the string "2"; the page values are sent as integers.
        params.addParameter("type", "2");
        params.addParameter("pageIndex", pageIndex);
        params.addParameter("pageSize", pageSize);

        params.post(new QbikeCallback<CreditPointsList>(this, refreshRequest, CreditPointsList.class));
    }

    @Override
    public void onLoginSuccess(LoginModel loginModel) {
        // After a login completes, the current page is requested again.
        loadCredits();
    }

    @Override
    public void onLoginFailed() {
        super.onLoginFailed();
    }

    @Override
    public void handleResponse(Message msg) {
        SpanUtils.setRefreshState(swipeRefresh, false);
        BaseModle resultModel = (BaseModle) msg.obj;

        switch (msg.what) {
            case refreshRequest:
                CreditPointsList creditPointsList = (CreditPointsList) resultModel.obj;
                // With pageIndex at 1, the old records are dropped only once the response is in,
                // so the list stays visible while a refresh is in flight.
                if (pageIndex == 1) {
                    creditPoints.clear();
                }
                // A non-empty page is appended and advances the page. An empty one shows empty
                // state 3 when nothing is loaded, or else turns load-more off; for example, with
                // 20 records shown, an empty page 2 keeps them and stops paging.
                if (creditPointsList != null && creditPointsList.getResult() != null && !creditPointsList.getResult().isEmpty()) {
                    pageIndex++;
                    emptyView.setVisibility(View.GONE);
                    creditPoints.addAll(creditPointsList.getResult());
                    listView.setHasMore(true);
                } else if (creditPoints.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(3);
                    listView.showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setHasMore(false);
                }
                // Runs on every path, since creditPoints may have been cleared or appended to
                // without the adapter being told.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        SpanUtils.setRefreshState(swipeRefresh, false);
        // The base handler runs before this screen updates its views, and its result is returned
        // unchanged.
        boolean flag = super.handleResponseError(msg);

        switch (msg.what) {
            case refreshRequest:
                // Nothing loaded gives empty state 1 with a retry button; otherwise the existing
                // records stay and a load-error footer shows.
                if (creditPoints.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(1);
                    listView.showEmpty();
                } else {
                    listView.showLoadError();
                }
                break;
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        setListeners();
    }
}
