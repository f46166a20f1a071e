/*
 * Shows the user's credit score in a list header, with a paged list of credit-point records below
 * it. The score comes from the CREDIT_POINTS extra set by start. onCreate reads it before
 * initViews, because initViews parses the score and also fires the first loadCreditPoints request
 * with tag 1. handleResponse edits the creditPoints list the adapter was given, then calls
 * notifyDataSetChanged. pageIndex starts at firstPageIndex, a pull-to-refresh resets it, and each
 * non-empty page moves it forward.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.CreditPointsAdapter;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.credit.CreditPointsList;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.LoadMoreListView;
import com.elnovia.qbike.widget.MySwipeRefreshLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_credit_points)
public class CreditPointsActivity extends BaseActivity {

  private View headerView;
  @ViewInject(value = R.id.purse_list)
  private LoadMoreListView  listView;
  @ViewInject(value = R.id.purse_swipe)
  private MySwipeRefreshLayout         swipeRefresh;
  private final int firstPageIndex = 1;
  /**
   * The page to request next; when it equals firstPageIndex, handleResponse clears the list before
   * adding.
   */
  private int pageIndex = firstPageIndex;
  private int pageSize = 20;

  private CreditPointsAdapter adapter;
  private List<CreditPointsList.CreditPoints> creditPoints = new ArrayList<>();
  private String score;
  private TextView ruleText, scoreText;

  private void initViews() {
    // The bar starts transparent with white text. The active and override calls give it a second
    // look with a white background and a black title, and setListView ties that switch to this
    // list's scrolling.
    titleBar.setBarColor(getResources().getColor(R.color.transparent), false);
    titleBar.setLeftResources(R.drawable.icon_back_white, TitleBarLayout.DisplayMode.IMAGE);
    titleBar.setRightText("负面记录", getResources().getColor(R.color.white));
    titleBar.setMiddleText("我的信用积分", getResources().getColor(R.color.white));
    titleBar.setScrollHeight(100);
    titleBar.setActiveResources(R.drawable.icon_gray, -1, TitleBarLayout.DisplayMode.IMAGE);
    titleBar.setBarBackground(getResources().getColor(R.color.white), true);
    titleBar.setOverrideMiddleText("我的信用积分", getResources().getColor(R.color.black));

    titleBar.setActiveRightTextColor(getResources().getColor(R.color.color_999999));
    adapter = new CreditPointsAdapter(this);
    // The adapter keeps this list, so handleResponse only changes creditPoints and then notifies
    // the adapter.
    adapter.setItems(creditPoints);

    headerView = LayoutInflater.from(this).inflate(R.layout.list_head_credit,
	null);
    ruleText = findViewOf(headerView, R.id.tv_credit_rule);
    scoreText = findViewOf(headerView, R.id.tv_credit_score);
    // Negative or zero scores are shown as 0: "-5" is shown as "0", and "80" is shown as is.
    if (Integer.valueOf(score) <= 0) {
      scoreText.setText("0");
    }else {
      scoreText.setText(score);
    }
    // The header is added before setAdapter, as older Android ListView versions required, and is
    // marked not selectable so taps on it are not treated as item clicks.
    listView.addHeaderView(headerView, null, false);
    listView.setAdapter(adapter);
    titleBar.setListView(listView);
    loadCreditPoints();
  }

  public static void start(Context context, String score) {
    Intent starter = new Intent(context, CreditPointsActivity.class);
    starter.putExtra("CREDIT_POINTS", score);
    context.startActivity(starter);
  }

  private void initListeners() {
    titleBar.setOnRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
	NegativeCreditActivity.start(CreditPointsActivity.this);
      }
    });

    ruleText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
	// Opens the credit rules web page in HtmlShowActivity with cookie syncing turned on.
	HtmlConfig config = new HtmlConfig("https://api.bike-rental.example/api/wap/protocal/Integration.html", "信用积分规则");
	config.setSyncCookie(true);
	HtmlShowActivity.launch(CreditPointsActivity.this, config);
      }
    });

    listView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {

      @Override
      public void onLoadMore(LoadMoreListView listView) {
	loadCreditPoints();
      }
    });

    swipeRefresh
	.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

	  @Override
	  public void onRefresh() {
	    // Going back to the first page makes the next response replace the list instead of adding
	    // to it.
	    pageIndex = firstPageIndex;
	    loadCreditPoints();
	  }
	});

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
	long id) {
      }
    });
  }

  private void loadCreditPoints() {
    QBikeParams params = new QBikeParams("https://api.bike-rental.example/api/route/biz/credit/score/list");
    params.addParameter("pageIndex", pageIndex);
    params.addParameter("pageSize", pageSize);
    // Tag 1 is the value that handleResponse and handleResponseError match on message.what.
    params.post(new QbikeCallback<>(this,
	1, CreditPointsList.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    score = getIntent().getStringExtra("CREDIT_POINTS");
    initViews();
    initListeners();
  }

  @Override
  public void onLoginSuccess(LoginModel model) {
    loadCreditPoints();
  }

  @Override
  public void onLoginFailed() {
    super.onLoginFailed();
  }

  @Override
  public void handleResponse(Message message) {
    SpanUtils.setRefreshState(swipeRefresh, false);
    BaseModle baseModle = (BaseModle) message.obj;
    switch (message.what) {
    case 1:
      CreditPointsList pointsList = (CreditPointsList) baseModle.obj;
      // Example: a refresh sets pageIndex to 1, so the old records are cleared. A 20-record reply
      // then moves pageIndex to 2.
      if (pageIndex == firstPageIndex) {
	creditPoints.clear();
      }
      if (pointsList != null && pointsList.getResult() != null
	  && !pointsList.getResult().isEmpty()) {
	pageIndex++;
	creditPoints.addAll(pointsList.getResult());
	listView.setHasMore(true);
      } else if (creditPoints.size() == 0) {
	listView.showEmpty();
      } else {
	listView.setHasMore(false);
      }
      // The adapter is notified in every branch, including a first page that comes back empty, so
      // a list that was just cleared is redrawn.
      adapter.notifyDataSetChanged();
      break;
    default:
      break;
    }
  }

  @Override
  public boolean handleResponseError(Message message) {
    SpanUtils.setRefreshState(swipeRefresh, false);
    // Super's handling runs first, and its result is returned unchanged. The list shows its empty
    // state only when no records are loaded; otherwise it shows the load-error footer.
    boolean flag = super.handleResponseError(message);
    switch (message.what) {
    case 1:
      if (creditPoints.size() == 0) {
	listView.showEmpty();
      } else {
	listView.showLoadError();
      }
      break;
    default:
      break;
    }
    return flag;
  }
}
