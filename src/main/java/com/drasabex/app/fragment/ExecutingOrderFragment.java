/*
 * Lists orders of type driver with status unDeliveried or unDeliverySigned from the local zz_order
 * table, with pull-to-refresh and a text filter. loadOrders refills allOrders from the database
 * and copies it into displayedOrders, the list the adapter draws; search and clear only rewrite
 * displayedOrders. A pull calls the API, whose callback passes the result to a sync thread that
 * writes the database and messages handler, which reloads and ends the pull. EventBus codes 901
 * and 907 also reload.
 */
package com.drasabex.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.activities.BaseActivity;
import com.drasabex.app.activities.MainActivity;
import com.drasabex.app.adapter.GroupedOrderAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderHolder;
import com.drasabex.app.widgets.xlistView.XListView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class ExecutingOrderFragment extends Fragment implements
		XListView.XListViewListener {

	XListView listView;

	public ArrayList<Order> allOrders;
	public ArrayList<Order> displayedOrders;

	BaseActivity activity;

	EditText searchEdit;
	ImageView clearButton;
	public GroupedOrderAdapter adapter;
	public TextView emptyView;
	Order selectedOrder;
	GenericDao<Order> orderDao;
	/**
	 * Starts true so a pull is ignored until the first loadOrders; onRefresh sets it while a
	 * request is out, and loadOrders, the handler or the failure callback clear it.
	 */
	boolean loading = true;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * sync results and the delayed search task run there, not on the sync thread.
	 */
	Handler handler = new ExecutingOrderHandler(ExecutingOrderFragment.this);
	Runnable searchTask = new ExecutingOrderSearchTask(
			ExecutingOrderFragment.this);

	// ================LifeCycle Fns===================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// MainActivity or MainTabActivity hosts the page.
		this.activity = (BaseActivity) activity;
	}

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_item_order, container,
				false);
		initList(rootView);
		initSearch(rootView);
		// Paired with unregister in onDestroyView, so events reach loadOrders only while the lists
		// and views built by initList exist.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the list from the database.
		loadOrders();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Empty text fires the search watcher, which hides the clear icon and restores the full
		// list.
		searchEdit.setText("");
		clearButton.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	// ================Event Handler===================
	public void onEventMainThread(OrderHolder holder) {
		int code = holder.getCode();
		// The MainThread suffix makes EventBus deliver on the main thread; only 901 and 907
		// reload, other codes are ignored.
		switch (code) {
		case 901:
		case 907:
			loadOrders();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// ================Init Fns===================
	private void initList(View view) {
		orderDao = DaoFactory.getOrderDao(activity
				.getApplicationContext());
		listView = (XListView) view.findViewById(R.id.XListView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setLongClickable(true);
		allOrders = new ArrayList<Order>();
		displayedOrders = new ArrayList<Order>();
		// Later updates only clear and refill this same list, then call notifyDataSetChanged; the
		// list object is never replaced.
		adapter = new GroupedOrderAdapter(displayedOrders, activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ExecutingOrderItemClickListener(
				ExecutingOrderFragment.this));
		emptyView = (TextView) view.findViewById(R.id.tv_no_order);
	}

	private void initSearch(View view) {
		clearButton = (ImageView) view.findViewById(R.id.ivDeleteText);
		clearButton
				.setOnClickListener(new ExecutingOrderClearListener(
						ExecutingOrderFragment.this));
		searchEdit = (EditText) view.findViewById(R.id.etSearch);
		searchEdit.addTextChangedListener(new ExecutingOrderSearchWatcher(
				ExecutingOrderFragment.this));
	}

	public void loadOrders() {
		if (orderDao == null) {
			orderDao = DaoFactory.getOrderDao(activity
					.getApplicationContext());
		}
		allOrders.clear();
		displayedOrders.clear();
		// Statuses go in as bind arguments; newest _id comes first.
		allOrders.addAll(orderDao.rawQuery(
				"select * from zz_order where order_type=? and (status=? or status=?) order by _id desc",
				new String[] { "driver", "unDeliveried", "unDeliverySigned" }));
		displayedOrders.addAll(allOrders);
		adapter.notifyDataSetChanged();
		this.loading = false;
		if (displayedOrders.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.view_tv_no_executing_order);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// While a request is out a second pull sends nothing; an event-driven loadOrders also
		// clears the flag.
		if (!this.loading) {
			this.loading = true;
			ApiClient.getInstance(activity.getApplicationContext())
					.getOrders(new String[] { "unDeliverySigned", "unDeliveried" },
							"driver",
							new ExecutingOrderLoadCallback(
									ExecutingOrderFragment.this));
		}
	}

	@Override
	public void onLoadMore() {
	}

	final void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.xilstview_refreshed));
	}
}
