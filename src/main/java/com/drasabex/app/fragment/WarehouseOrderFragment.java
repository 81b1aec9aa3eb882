/*
 * Lists warehouse orders with status unDeliveried from the local zz_order table, with
 * pull-to-refresh and a text filter. loadOrders fills allOrders from the database and copies it
 * into displayedOrders, the list the adapter draws, while the search helpers work on
 * displayedOrders. A pull requests the same status from the API through
 * WarehouseOrderLoadCallback; EventBus codes 902, 908 and 911 reload the list, and 902 and 911
 * also show the transfer tip.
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

public class WarehouseOrderFragment extends Fragment implements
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
	 * Starts true, and loadOrders clears it; onRefresh holds it true while a request is out, so a
	 * second pull sends nothing unless a reload clears it first.
	 */
	boolean loading = true;

	/**
	 * Bound by the no-argument Handler constructor to the looper of the thread that creates the
	 * fragment.
	 */
	Handler handler = new WarehouseOrderHandler(WarehouseOrderFragment.this);
	Runnable searchTask = new WarehouseOrderSearchTask(
			WarehouseOrderFragment.this);

	// ================LifeCycle Fns===================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// MainActivity or MainTabActivity hosts the page; only MainActivity has the tip view and
		// the handler.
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
		// Registered after initList and initSearch, and unregistered in onDestroyView, so an
		// event's loadOrders finds the lists and views in place.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// For a new view this is the second load, since initList already loaded once; a resume
		// without a new view loads only here.
		loadOrders();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaves the box empty and the clear icon hidden for the next resume.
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
		switch (code) {
		case 902:
		case 908:
		case 911:
			// The tip shows for 902 and 911 only when MainActivity hosts the page; 908 just
			// reloads.
			if (holder.getCode() != 908)
				if (activity instanceof MainActivity)
					((MainActivity) activity).tv_transfer_tip.setVisibility(View.VISIBLE);
			loadOrders();
			break;
		default:
			break;
		}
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
		displayedOrders.addAll(allOrders);
		// The MainActivity handler is passed only when that activity hosts the page; otherwise
		// null.
		adapter = new GroupedOrderAdapter(displayedOrders, activity,
				activity instanceof MainActivity ? ((MainActivity) activity).handler : null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new WarehouseOrderItemClickListener(
				WarehouseOrderFragment.this));
		emptyView = (TextView) view.findViewById(R.id.tv_no_order);

		// Loads here, after adapter and emptyView are assigned, because loadOrders uses both; it
		// runs before initSearch, which it does not need.
		loadOrders();
	}

	private void initSearch(View view) {
		clearButton = (ImageView) view.findViewById(R.id.ivDeleteText);
		clearButton
				.setOnClickListener(new WarehouseOrderClearListener(
						WarehouseOrderFragment.this));
		searchEdit = (EditText) view.findViewById(R.id.etSearch);
		searchEdit.addTextChangedListener(new WarehouseOrderSearchWatcher(
				WarehouseOrderFragment.this));
	}

	public void loadOrders() {
		if (orderDao == null) {
			orderDao = DaoFactory.getOrderDao(activity
					.getApplicationContext());
		}
		allOrders.clear();
		// A single status is matched here, unlike the two-status driver queries; rows come newest
		// _id first.
		allOrders
				.addAll(orderDao.rawQuery(
						"select * from zz_order where order_type=? and status=? order by _id desc",
						new String[] { "warehouse", "unDeliveried" }));
		displayedOrders.clear();
		displayedOrders.addAll(allOrders);
		adapter.notifyDataSetChanged();
		this.loading = false;
		if (displayedOrders.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.view_tv_no_warehouse_order);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// A pull while loading is true sends nothing.
		if (!this.loading) {
			this.loading = true;
			ApiClient.getInstance(activity.getApplicationContext()).getOrders(
					new String[] { "unDeliveried" }, "warehouse",
					new WarehouseOrderLoadCallback(
							WarehouseOrderFragment.this));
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
