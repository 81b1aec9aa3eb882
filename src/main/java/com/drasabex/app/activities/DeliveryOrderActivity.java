/*
 * Lists orders whose status is "completed" or "invaild", read from the local order table newest
 * first, in a list whose pull-to-refresh and load-more are switched off. onCreate must run
 * initViews first, because loadOrders refills the lists and notifies the adapter that initViews
 * creates; initSearch then wires the search box and its clear button to helper listeners.
 * cachedOrders holds the full query result, while displayOrders is the list the adapter shows.
 * onRefresh asks the API for completed orders twice, once with "driver" and once with "warehouse",
 * and both callbacks share one response handler.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.adapter.GroupedOrderAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.xlistView.XListView;
import com.drasabex.app.widgets.xlistView.XListView.XListViewListener;

import java.util.ArrayList;

/**
 * 获取配送订单
 */
public class DeliveryOrderActivity extends BaseActivity implements
		XListViewListener {
	XListView listView;
	public GroupedOrderAdapter orderAdapter;
	EditText searchEdit;
	ImageView clearSearchButton;
	Handler handler = new Handler();

	/**
	 * Full result of the last database query, kept apart from the list on screen.
	 */
	public ArrayList<Order> cachedOrders;
	/**
	 * The same instance is handed to the adapter, so it is refilled in place and never reassigned.
	 */
	public ArrayList<Order> displayOrders;

	Runnable refreshTask = new FilterOrdersRunnable(this);

	GenericDao<Order> orderDao;

	Order selectedOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_delivery_orders);
		initViews();
		loadOrders();
		initSearch();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		orderDao = DaoFactory.getOrderDao(this);
		listView = (XListView) findViewById(R.id.XListView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setLongClickable(true);
		cachedOrders = new ArrayList<Order>();
		displayOrders = new ArrayList<Order>();
		// cachedOrders is still empty here, so the list starts empty until loadOrders fills it.
		displayOrders.addAll(cachedOrders);
		orderAdapter = new GroupedOrderAdapter(displayOrders, this);
		listView.setAdapter(orderAdapter);

		listView.setOnItemClickListener(new DeliveryOrderItemClickListener(this));

		// 返回按钮事件
		findViewById(R.id.head_back).setOnClickListener(new BackClickListener(this));
		((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_completed_order);
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearch() {
		clearSearchButton = (ImageView) findViewById(R.id.ivDeleteText);
		clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
		searchEdit = (EditText) findViewById(R.id.etSearch);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

	/**
	 * 从数据库加载订单
	 */
	public void loadOrders() {
		cachedOrders.clear();
		// Falls back to a DAO built from the application context if initViews has not set one.
		if (orderDao == null) {
			orderDao = DaoFactory.getOrderDao(this.getApplicationContext());
		}
		cachedOrders.addAll(orderDao
				.rawQuery("select * from zz_order where status=? "
						+ "or status=? "
						+ "order by _id desc", new String[] {
								"completed", "invaild" }));
		// The shown list is cleared and refilled rather than replaced, so the adapter keeps
		// working over the same displayOrders instance before it is told to redraw.
		displayOrders.clear();
		displayOrders.addAll(cachedOrders);
		orderAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// One handler instance is shared by both requests below.
		DeliveryOrderHandler responseHandler = new DeliveryOrderHandler(this);
		ApiClient
				.getInstance(this.getApplicationContext())
				.getOrders(new String[] {"completed"},
						"driver", new DeliveryOrderLoadCallback(this, responseHandler));
		ApiClient
				.getInstance(this)
				.getOrders(new String[] { "completed" },
						"warehouse",new DeliveryOrderSyncCallback(this, responseHandler));

	}

	@Override
	public void onLoadMore() {

	}


	/**
	 * Clears both list indicators and stamps the refresh-time label.
	 */
	final void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.xilstview_refreshed));
	}
}
