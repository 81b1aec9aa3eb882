/*
 * Hosts the app's main screen: a tab bar that switches between an order fragment and a
 * user-settings fragment, plus a header with a title, a refresh button, a progress bar and a
 * batch-action label. On creation it sets up the views and registers a local broadcast receiver
 * for order and invitation actions. It then lights the tab indicators from the local database and,
 * one second later, requests driver orders, warehouse orders and companies from the API. The
 * order-change helpers edit the list fields of the order fragment's three sub-fragments in place
 * and notify their adapters. Static fields expose the running instance, the tab widget, the
 * current tab and the resumed state to other classes.
 */
package com.drasabex.app.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.drasabex.app.R;
import com.drasabex.app.adapter.GroupedOrderAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DbManager;
import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.User;
import com.drasabex.app.fragment.OrderFragment;
import com.drasabex.app.fragment.UserConfigFragment;
import com.drasabex.app.service.GuardianService;
import com.drasabex.app.widgets.MyTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页Activity
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener,
		MyTabWidget.OnTabSelectedListener {

	/**
	 * Tab indexes used by onTabSelected and by the tab widget's indicator calls; only these two
	 * indexes have a case in onTabSelected.
	 */
	public static final int TAB_ORDERS = 0;
	public static final int TAB_USER_CONFIG = 1;
	public static final int TAB_COUNT = 3;
	private FragmentManager fragmentManager;
	/**
	 * Static so code outside this activity can reach the tab bar; it is set in initViews.
	 */
	public static MyTabWidget tabWidget;

	/**
	 * True between onResume and onPause; onUserMessage uses it to tell whether the settings
	 * fragment is on screen.
	 */
	public static boolean resumed = false;
	/**
	 * Static, so it outlives this instance; onResume reselects it, and onSaveInstanceState and
	 * onRestoreInstanceState carry it through recreation.
	 */
	public static int currentTab = 0;

	/**
	 * Points at the live activity so other classes can call into it; it is assigned at the end of
	 * onCreate and cleared in onDestroy.
	 */
	public static MainTabActivity instance = null;
	ImageView refreshButton;
	TextView titleText;
	ProgressBar progressBar;
	public TextView batchText;
	public RelativeLayout uploadEventLayout;
	public Button uploadEventButton;

	boolean loadingOrders = false;
	boolean loadingCompanies = false;

	OrderFragment orderFragment;
	UserConfigFragment userConfigFragment;
	User user;

	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private final int MSG_REFRESH = 0;
	private final int MSG_UPDATE = 1;
	private final int MSG_DONE = 2;
	Handler handler = new MainTabHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.act_maintab);
		// 注册个推SDK服务
		PushManager.getInstance().initialize(this.getApplicationContext());

		initViews();

		// Assigned only after initViews, so a caller that sees a non-null instance finds its views
		// and receiver already in place.
		instance = this;
		startService(new Intent(this, GuardianService.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Clear the static only while it still refers to this object, so destroying an older
		// instance does not drop a newer one that has replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	private void initViews() {
		// The logged-in user is read once here; updateIndicators needs its username, so this must
		// run before that call.
		user = ZZQSApplication.getInstance().getUser();

		titleText = (TextView) findViewById(R.id.fragment_name);
		fragmentManager = getSupportFragmentManager();

		tabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		tabWidget.setOnTabSelectedListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		batchText = (TextView) findViewById(R.id.batch);
		uploadEventLayout = (RelativeLayout) findViewById(R.id.rl_to_upload_event);
		uploadEventButton = (Button) findViewById(R.id.to_upload_event);

		refreshButton = (ImageView) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);

		// Registered before any data loads, so broadcasts that arrive during the delayed load are
		// still received; onDestroy unregisters it with the same LocalBroadcastManager.
		registerOrderReceiver();

		updateIndicators();

		// A Handler created on the main thread posts loadData to the main looper about 1000 ms
		// after setup, so the requests start only after onCreate has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 1000);
	}

	/**
	 * Sets each tab's dot from the local database. The orders dot is on when any order row has
	 * is_new equal to the string 100. The settings dot is on when any company row for this user
	 * has status 1. A null or empty result turns the dot off. Requires user and tabWidget to be
	 * set.
	 */
	final void updateIndicators() {
		List<Order> newOrders = DbManager.getOrderDao(MainTabActivity.this).query(
				null, "is_new=?",
				new String[] { "100" }, null, null, null,
				null);
		
		if (newOrders != null && newOrders.size() > 0) {
			tabWidget.setIndicateDisplay(TAB_ORDERS, true);
		} else {
			tabWidget.setIndicateDisplay(TAB_ORDERS, false);
		}

		List<Company> companies = DbManager
				.getCompanyDao(getApplicationContext()).query(null,
						"username=? and status=?",
						new String[] { user.getUsername(), "1" }, null, null, null,
						null);

		if (companies != null && companies.size() > 0) {
			tabWidget.setIndicateDisplay(TAB_USER_CONFIG, true);
		} else {
			tabWidget.setIndicateDisplay(TAB_USER_CONFIG, false);
		}
	}

	/**
	 * 监听推送
	 */
	private void registerOrderReceiver() {
		// 注册广播
		receiver = new OrderReceiver(this);

		intentFilter = new IntentFilter();
		intentFilter.addAction("new_order");
		intentFilter.addAction("multi_order");
		intentFilter.addAction("new_invite_company");
		intentFilter.addAction("modify_order");
		intentFilter.addAction("delete_order");
		intentFilter.addAction("change_order");
		intentFilter.addAction("change_multi_order");
		// Local, as PushReceiver sends its invitations through LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	/**
	 * Moves a changed order between the order fragment's loaded lists by role and status. A driver
	 * order at unDeliverySigned leaves the un-pickup list and goes to the top of the executing
	 * list. A completed driver order leaves the executing list, and a completed warehouse order
	 * leaves the warehouse list. Other combinations change nothing. Requires orderFragment, which
	 * exists only once the orders tab has been selected.
	 */
	final void handleOrderChange(Order order) {
		// A sub-fragment is touched only when both its full list and its displayed list are
		// non-null; lists that are not loaded are skipped rather than created.
		boolean needUpdateUnPickup = orderFragment.unPickupFragment.allOrders != null
				&& orderFragment.unPickupFragment.displayedOrders != null;

		boolean needUpdateExecuting = orderFragment.executingFragment.allOrders != null
				&& orderFragment.executingFragment.displayedOrders != null;

		boolean needUpdateWarehouse = orderFragment.warehouseFragment.allOrders != null
				&& orderFragment.warehouseFragment.displayedOrders != null;

		// A switch on a String needs a non-null role, and the warehouse branch calls equals on the
		// status, so both must be set.
		switch (order.getRole()) {
		case "driver":
			switch (order.getStatus()) {
			case "unDeliverySigned":
				if (needUpdateUnPickup) {
					updateOrderList(false, order,
							orderFragment.unPickupFragment.allOrders,
							orderFragment.unPickupFragment.displayedOrders,
							orderFragment.unPickupFragment.adapter,
							orderFragment.unPickupFragment.emptyView);
				}

				if (needUpdateExecuting) {
					updateOrderList(true,
							order,
							orderFragment.executingFragment.allOrders,
							orderFragment.executingFragment.displayedOrders,
							orderFragment.executingFragment.adapter,
							orderFragment.executingFragment.emptyView);
				}
				break;

			case "completed":
				if (needUpdateExecuting) {
					updateOrderList(false,
							order,
							orderFragment.executingFragment.allOrders,
							orderFragment.executingFragment.displayedOrders,
							orderFragment.executingFragment.adapter,
							orderFragment.executingFragment.emptyView);
				}
				break;

			default:
				break;
			}
			break;

		case "warehouse":
			if (order.getStatus().equals("completed")
					&& needUpdateWarehouse) {
				updateOrderList(false,
						order,
						orderFragment.warehouseFragment.allOrders,
						orderFragment.warehouseFragment.displayedOrders,
						orderFragment.warehouseFragment.adapter,
						orderFragment.warehouseFragment.emptyView);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * With insertOrder false, it removes the first order in orders whose id equals the given one,
	 * and removes that same object from checkedOrders. It then shows emptyView if orders is empty,
	 * even when nothing matched. With insertOrder true, it puts the order at index 0 of both lists
	 * and hides emptyView.
	 */
	final void updateOrderList(boolean insertOrder, Order order, ArrayList<Order> orders,
			ArrayList<Order> checkedOrders, GroupedOrderAdapter adapter, TextView emptyView) {
		if (!insertOrder) {
			for (Order t : orders) {
				if (order.getId().equals(t.getId())) {
					orders.remove(t);
					checkedOrders.remove(t);
					adapter.notifyDataSetChanged();
					// Leaving the loop right after removal is required, since continuing a
					// for-each over a list it just changed would throw
					// ConcurrentModificationException.
					break;
				}
			}
			
			if (orders.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			orders.add(0, order);
			checkedOrders.add(0, order);
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps in a new copy of an order. The first entry in orders with the same id is replaced in
	 * place; if that old object is also in checkedOrders, it is replaced at its own index there.
	 * Example: orders [A1, B2], checkedOrders [B2], new B2' gives [A1, B2'] and [B2'] with one
	 * notify. The adapter is notified only when checkedOrders changed.
	 */
	final void replaceOrder(Order order,
			ArrayList<Order> orders,
			ArrayList<Order> checkedOrders,
			GroupedOrderAdapter adapter) {
		for (int i = 0; i < orders.size(); i++) {
			Order t = orders.get(i);
			if (t.getId().equals(order.getId())) {
				orders.set(i, order);
				int index = checkedOrders.indexOf(t);
				if (index != -1) {
					checkedOrders.set(index, order);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Unlike updateOrderList, matching here goes through the lists' contains and remove, so
	 * Order.equals decides rather than an id compare. The adapter is notified only when the order
	 * was also in checkedOrders.
	 */
	final void removeOrder(Order order,
			ArrayList<Order> orders,
			ArrayList<Order> checkedOrders,
			GroupedOrderAdapter adapter) {

		if (orders.contains(order)) {
			orders.remove(order);
			if (checkedOrders.contains(order)) {
				checkedOrders.remove(order);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Issues three API requests: driver orders in the two pickup statuses, warehouse orders in
	 * unDeliveried, and the company list. Each callback receives this activity and the DAO for its
	 * own table.
	 */
	final void loadData() {
		final QueryDao<Order> orderHelper = DbManager
				.getOrderDao(getApplicationContext());
		final QueryDao<Company> companyHelper = DbManager
				.getCompanyDao(getApplicationContext());

		ApiClient.getInstance(getApplicationContext()).getOrders(
				new String[] { "unPickupSigned", "unPickuped" }, "driver",
				new DriverOrdersCallback(this, orderHelper));
		ApiClient.getInstance(this)
				.getOrders(new String[] { "unDeliveried" },
						"warehouse", new WarehouseOrdersCallback(this, orderHelper));
		ApiClient.getInstance(getApplicationContext()).getCompanies(
				new CompaniesCallback(this, companyHelper));
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Reselecting the current tab on each resume rebuilds the header for it and, on a fresh
		// instance, creates its fragment; onRestoreInstanceState runs before onResume, so a
		// restored index is used.
		onTabSelected(currentTab);
		MainTabActivity.tabWidget.setTabsDisplay(this, currentTab);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	public void showOrderIndicator() {
		tabWidget.setIndicateDisplay(MainTabActivity.TAB_ORDERS, true);
	}

	/**
	 * The badge is shown only when the activity is resumed and the settings tab is current;
	 * otherwise userConfigFragment may never have been created. The tab indicator is turned on
	 * either way.
	 */
	public void onUserMessage(String tag) {
		if (resumed && currentTab == MainTabActivity.TAB_USER_CONFIG) {
			userConfigFragment.showBadge(tag);
		}

		tabWidget.setIndicateDisplay(MainTabActivity.TAB_USER_CONFIG, true);
	}

	/**
	 * Builds one transaction that hides every existing fragment, then adds the chosen fragment on
	 * first use or shows it again, and sets the header controls for that tab. currentTab is
	 * updated for any index; an index without a case leaves all fragments hidden.
	 */
	@Override
	public void onTabSelected(int tabIndex) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (tabIndex) {
		case TAB_ORDERS:
			if (orderFragment == null) {
				orderFragment = new OrderFragment();
				transaction.add(R.id.realtabcontent, orderFragment);
			} else {
				transaction.show(orderFragment);
			}

			uploadEventLayout.setVisibility(View.GONE);
			batchText.setVisibility(View.VISIBLE);
			tabWidget.setVisibility(View.VISIBLE);

			// currentPage is read right after add and before the commit, so a new fragment
			// supplies its field's initial value. Pages 0, 1 and 2 choose the batch pickup,
			// handover and receipt labels.
			switch (orderFragment.currentPage) {
			case 0:
				batchText.setText("批量提货");
				break;

			case 1:
				batchText.setText("批量交货");
				break;
				
			case 2:
				batchText.setText("批量收货");
				break;

			default:
				break;
			}
			
			titleText.setText("我的订单");
			refreshButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;

		case TAB_USER_CONFIG:
			if (userConfigFragment == null) {
				userConfigFragment = new UserConfigFragment();
				transaction.add(R.id.realtabcontent, userConfigFragment);
			} else {
				transaction.show(userConfigFragment);
			}

			uploadEventLayout.setVisibility(View.GONE);
			tabWidget.setVisibility(View.VISIBLE);
			batchText.setVisibility(View.GONE);

			titleText.setText("个人信息");
			refreshButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		currentTab = tabIndex;
		// commitAllowingStateLoss lets this run even after the state has been saved, where commit
		// would throw.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}

		if (userConfigFragment != null) {
			transaction.hide(userConfigFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", currentTab);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		currentTab = savedInstanceState.getInt("index");
	}

	/**
	 * Back either leaves batch mode or goes home. While the batch label reads the cancel text, it
	 * hides the upload bar, shows the tab bar, turns off batch mode on the current order page's
	 * adapter and restores that page's label. Otherwise it opens the home screen instead of
	 * finishing, so this activity stays in its task. Back is always reported as handled; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean done = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// 按下的如果是BACK
			if (batchText.getText().equals("取消")) {
				uploadEventLayout.setVisibility(View.GONE);
				tabWidget.setVisibility(View.VISIBLE);

				if (orderFragment.currentPage == 0) {
					batchText.setText("批量提货");
					orderFragment.unPickupFragment.adapter.setBatchMode(false);
					orderFragment.unPickupFragment.adapter.notifyDataSetChanged();
				} else if (orderFragment.currentPage == 1) {
					batchText.setText("批量交货");
					orderFragment.executingFragment.adapter.setBatchMode(false);
					orderFragment.executingFragment.adapter.notifyDataSetChanged();
				}else if (orderFragment.currentPage == 2) {
					batchText.setText("批量收货");
					orderFragment.warehouseFragment.adapter.setBatchMode(false);
					orderFragment.warehouseFragment.adapter.notifyDataSetChanged();
				}
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				System.gc();
			}
		} else {
			done = super.onKeyDown(keycode, event);
		}
		return done;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refresh:
			// Swaps the refresh button for the progress bar, then asks for driver orders in all
			// four pickup and delivery statuses; nothing in this method shows the button again.
			refreshButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			String[] states = {"unPickupSigned",
					"unPickuped",
					"unDeliverySigned",
					"unDeliveried"};
			ApiClient
					.getInstance(getApplicationContext())
					.getOrders(
							states,
							"driver",
							new RefreshOrdersCallback(this));
			break;

		default:
			break;
		}

	}
}
