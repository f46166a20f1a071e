/*
 * Shows the user's trips as a paged list of ticket cards, with pull-to-refresh,
 * scroll-to-load-more and a retry button on the empty view. Every trigger calls loadTrips, which
 * posts the current pageIndex and pageSize with tag 256, and handleResponse and
 * handleResponseError match that tag on msg.what. pageIndex is the shared paging state: refresh
 * resets it to 1, and only a successful non-empty page moves it forward. onCreate builds the
 * adapter before the first request so that the response handler has a list to fill.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.HeaderFooterRecyclerAdapter;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.TripListInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.ScreenUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.EmptyViewLayout;
import com.elnovia.qbike.widget.LoadMoreRecyclerView;
import com.elnovia.qbike.widget.MySwipeRefreshLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bill_exchange)
public class BillExchangeActivity extends BaseActivity {

  @ViewInject(value = R.id.bill_list)
  LoadMoreRecyclerView      recyclerView;
  @ViewInject(value = R.id.list_empty)
  EmptyViewLayout           emptyView;
  @ViewInject(value = R.id.swipe_view)
  MySwipeRefreshLayout      swipeRefresh;

  /**
   * Created in initViews over the trips list, so it must exist before any response reaches
   * handleResponse.
   */
  private HeaderFooterRecyclerAdapter<TripListInfo.TripInfo> adapter;
  /**
   * One-based number of the next page to request; a value of 1 also tells handleResponse to clear
   * the list first.
   */
  private int                                                pageIndex = 1;
  private int                                                pageSize  = 20;
  private ArrayList<TripListInfo.TripInfo>                   trips     = new ArrayList<TripListInfo.TripInfo>();

  /**
   * Requests the page in pageIndex without changing it, so a failed request that is retried asks
   * for the same page again.
   */
  private void loadTrips() {
    QBikeParams params = new QBikeParams("https://api.bike-rental.example/api/route/biz/user/trip");
    params.addParameter("pageIndex", pageIndex);
    params.addParameter("pageSize", pageSize);
    params.post(new QbikeCallback<>(this,
	256, TripListInfo.class));

  }

  public static void start(Context context) {
    Intent starter = new Intent(context, BillExchangeActivity.class);
    context.startActivity(starter);
  }

  private void initListeners() {
    // The pull distance is given in dp and converted to pixels, so the gesture length is the same
    // across screen densities.
    swipeRefresh.setDistanceToTriggerSync((int) ScreenUtils.dpToPx(200.0F));
    swipeRefresh
        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            // Resetting to page 1 makes handleResponse clear the old items before the fresh first
            // page is added.
            pageIndex = 1;
            loadTrips();
          }
        });

    recyclerView.setOnLoadListener(new LoadMoreRecyclerView.OnLoadMoreListener() {

      @Override
      public void onLoadMore(LoadMoreRecyclerView recyclerView) {
	// Uses pageIndex as the last successful page left it, so after one 20-item page this requests
	// page 2.
	loadTrips();
      }
    });

    emptyView
        .setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {

          @Override
          public void onButtonClick(View view, int state) {
	// Hides the empty view and shows the spinner before reloading, so the user sees that the retry
	// is in progress.
	emptyView.setVisibility(View.GONE);
	SpanUtils.setRefreshState(swipeRefresh, true);
	loadTrips();

          }
        });

  }

  private void initViews() {
    titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
    titleBar.setMiddResources("骑行票券");
    titleBar.setRightResources("使用说明");

    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    adapter = new HeaderFooterRecyclerAdapter<TripListInfo.TripInfo>(this,
	trips, R.layout.item_bill_exchange) {

      @Override
      public void convert(HeaderFooterRecyclerAdapter.RecyclerViewHolder holder, TripListInfo.TripInfo obj,
	int position) {
	RelativeLayout layout = (RelativeLayout) holder
	    .findView(R.id.item_bill_linear);
	TextView text = (TextView) holder.findView(R.id.item_bill_text);
	TextView money = (TextView) holder.findView(R.id.item_bill_money);
	TextView des = (TextView) holder.findView(R.id.item_bill_des);
	TextView time = (TextView) holder.findView(R.id.item_bill_time);
	// even rows are shown as usable tickets, odd rows as used ones
	if (position % 2 == 0) {
	  layout.setBackgroundResource(R.drawable.bill_use_bg);
	  text.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_ff6008));
	  money.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_ff6008));
	  des.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_ff6008));
	  time.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_999999));
	} else {
	  layout.setBackgroundResource(R.drawable.bill_unuse_bg);
	  text.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_cccccc));
	  money.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_cccccc));
	  des.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_cccccc));
	  time.setTextColor(BillExchangeActivity.this.getResources().getColor(R.color.color_cccccc));
	}

      }
    };
    recyclerView.setAdapter(adapter);
    adapter.setItemClickListener(new HeaderFooterRecyclerAdapter.ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {

      }

      @Override
      public void onItemLongClick(View view, int position) {

      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    initListeners();
    // The spinner is turned on by hand because the first load comes from code and not from a pull
    // gesture.
    SpanUtils.setRefreshState(swipeRefresh, true);
    loadTrips();
  }

  @Override
  public void onLoginSuccess(LoginModel model) {
    // Reloads with the current pageIndex once a login completes.
    loadTrips();
  }

  @Override
  public void onLoginFailed() {
    super.onLoginFailed();
  }

  @Override
  public void handleResponse(Message msg) {
    // Stops the spinner before the tag is checked, so it stops for every response.
    SpanUtils.setRefreshState(swipeRefresh, false);
    BaseModle baseModle = (BaseModle) msg.obj;
    switch (msg.what) {
    case 256:
      TripListInfo tripListInfo = (TripListInfo) baseModle.obj;
      if (pageIndex == 1) {
	adapter.clearItems();
      }
      // Example: page 1 returns 20 trips, so pageIndex becomes 2 and load-more stays on. If a
      // later page comes back empty while trips still holds items, only load-more is turned off.
      // If trips is empty, the empty view is shown with state 3.
      if (tripListInfo != null && tripListInfo.result != null
	  && !tripListInfo.result.isEmpty()) {
	pageIndex++;
	emptyView.setVisibility(View.GONE);
	adapter.addItems(tripListInfo.result);
	recyclerView.setHasMore(true);
      } else if (trips.size() == 0) {
	emptyView.setVisibility(View.VISIBLE);
	emptyView.setState(3);
	recyclerView.showEmpty();
      } else {
	emptyView.setVisibility(View.GONE);
	recyclerView.setHasMore(false);
      }

      break;
    default:
      break;
    }
  }

  @Override
  public boolean handleResponseError(Message msg) {
    // A failure leaves pageIndex unchanged, so a retry or load-more asks for the same page again.
    // The empty view is used only while there are no trips; otherwise the list's own load-error
    // footer is shown.
    SpanUtils.setRefreshState(swipeRefresh, false);
    boolean flag = super.handleResponseError(msg);
    switch (msg.what) {
    case 256:
      if (trips.size() == 0) {
	emptyView.setVisibility(View.VISIBLE);
	emptyView.setState(1);
	recyclerView.showEmpty();
      } else {
	recyclerView.showLoadError();
      }
      break;

    default:
      break;
    }
    return flag;
  }

}
