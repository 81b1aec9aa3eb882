/*
 * Hosts a ViewPager of three order list fragments, a row of three text tabs and a cursor image
 * that slides with the drag, and keeps the host MainTabActivity's batch button, upload layout and
 * tab widget in step with the selected page. onViewCreated looks up the cursor and tabs, builds
 * the pager, then binds the activity's batch buttons. The field currentPage is the shared state:
 * onPageSelected writes it, and the cursor math, refreshBatchButton and pageAdapter read it. The
 * three page fragments sit in static fields so setOrdersChecked can reach their order lists and
 * adapters without an instance; they are set only once initViewPager has run.
 */
package com.drasabex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.adapter.GroupedOrderAdapter;
import com.drasabex.app.activities.MainTabActivity;
import com.drasabex.app.activities.OrdersOperationActivity;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.ScreenUtils;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment{

	private View rootView;
	/**
	 * Index 0..2 of the selected page; written only at the end of onPageSelected, so during a drag
	 * it still names the page the drag started from.
	 */
	public int currentPage = 0;// 当前页

	MainTabActivity mainActivity;

	private ViewPager viewPager;
	private List<Fragment> fragments;
	private OrderPagerAdapter pagerAdapter;

	private ImageView cursorView;
	private TextView tabView1;
	private TextView tabView2;
	private TextView tabView3;

	public static UnPickupOrderFragment unPickupFragment;
	public static ExecutingOrderFragment executingFragment;
	public static WarehouseOrderFragment warehouseFragment;

	private int screenWidth;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainTabActivity or this cast throws ClassCastException; its
		// batchText, uploadEventButton, uploadEventLayout and static tabWidget are driven from
		// this fragment.
		mainActivity = (MainTabActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Cursor and tab views are looked up before the pager is built because the page change
		// listener installed in initViewPager reads them.
		initCursor();
		initTabs();

		initViewPager();

		bindClickListeners();

		// Whitens only the tab matching currentPage; the other tabs keep the colour from the
		// layout.
		switch (currentPage) {
		case 0:

			tabView1.setTextColor(Color.WHITE);

			break;

		case 1:

			tabView2.setTextColor(Color.WHITE);

			break;

		case 2:

			tabView3.setTextColor(Color.WHITE);

			break;

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 给相应的View绑定事件监听器
	 */
	private void bindClickListeners() {

		// 批量操作和取消操作事件监听器
		mainActivity.batchText.setOnClickListener(new BatchOperationListener(this));
		mainActivity.uploadEventButton.setOnClickListener(new CancelOperationListener(this));
	}

	private void initTabs() {

		tabView1 = (TextView) rootView.findViewById(R.id.text1);
		tabView2 = (TextView) rootView.findViewById(R.id.text2);
		tabView3 = (TextView) rootView.findViewById(R.id.text3);

		// Tab indices match pager positions; a click only moves the pager, and the recolouring is
		// left to onPageSelected.
		tabView1.setOnClickListener(new TabClickListener(0));
		tabView2.setOnClickListener(new TabClickListener(1));
		tabView3.setOnClickListener(new TabClickListener(2));
	}

	private void initViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
		// With three pages a limit of 2 keeps all three fragments alive from any position, so
		// their adapters stay reachable through the static fields.
		viewPager.setOffscreenPageLimit(2); // 当前页左右两侧各最多保留2个页面

		fragments = new ArrayList<Fragment>();

		unPickupFragment = new UnPickupOrderFragment();
		executingFragment = new ExecutingOrderFragment();
		warehouseFragment = new WarehouseOrderFragment();

		// List order fixes the positions used everywhere else: 0 UnPickupOrderFragment, 1
		// ExecutingOrderFragment, 2 WarehouseOrderFragment.
		fragments.add(unPickupFragment);
		fragments.add(executingFragment);
		fragments.add(warehouseFragment);

		// The pages are added through the activity's fragment manager: the support library in use
		// has no child fragment manager for fragments nested inside this one.
		pagerAdapter = new OrderPagerAdapter(this.getFragmentManager(),
				fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
	}

	private void initCursor() {

		cursorView = (ImageView) rootView.findViewById(R.id.cursor);

		// 获取屏幕的宽度以及cursor的宽度
		screenWidth = ScreenUtils.getScreenWidth(mainActivity
				.getApplicationContext());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
		// The cursor spans one tab: a 1080 px screen gives a 360 px cursor, by integer division.
		params.width = screenWidth / 3;
		cursorView.setLayoutParams(params);
	}

	private void resetTabColors() {

		// All three tabs go back to dark_blue so that onPageSelected can whiten just the selected
		// one.
		tabView1.setTextColor(getResources().getColor(R.color.dark_blue));
		tabView2.setTextColor(getResources().getColor(R.color.dark_blue));
		tabView3.setTextColor(getResources().getColor(R.color.dark_blue));
	}

	public class TabClickListener implements View.OnClickListener {

		private int tabIndex = 0;

		public TabClickListener(int i) {
			tabIndex = i;
		}

		@Override
		public void onClick(View v) {

			viewPager.setCurrentItem(tabIndex);
		}

	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int currentItem, float positionOffset,
				int positionOffsetPixels) {

			// ViewPager reports currentItem as the left page of the pair on screen and
			// positionOffset as 0..1 toward the right page; the cursor's left margin is rebuilt
			// from these, and any combination not handled below leaves it unchanged.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();

			// 以下是移动的具体实现
			if (currentPage == 0) {
				// Dragging right from page 0: on a 1080 px screen, offset 0.5 gives 0 + 0.5 * 360
				// = 180.
				if (currentItem == 0) {
					// 0-->1
					params.leftMargin = (int) (currentPage * (screenWidth / 3) + positionOffset 
							* (screenWidth * 1.0 / 3));
				}
			} else if (currentPage == 1) {
				// Left page 0 while page 1 is selected means dragging back: offset 0.25 gives 360
				// - 0.75 * 360 = 90, reaching 0 as the offset falls to 0.
				if (currentItem == 0) {
					// 1-->0
					params.leftMargin = (int) (currentPage * (screenWidth / 3) 
							- (1 - positionOffset) * (screenWidth * 1.0 / 3));
				} else if (currentItem == 1) {
					// 1-->2
					params.leftMargin = (int) (currentPage * (screenWidth / 3) + positionOffset 
							* (screenWidth * 1.0 / 3));
				}
			} else if (currentPage == 2) {
				// Only the drag back toward page 1 is handled, since page 2 has no page to its
				// right: offset 0.5 gives 720 - 180 = 540.
				if (currentItem == 1) {
					// 2-->1
					params.leftMargin = (int) (currentPage * (screenWidth / 3) 
							- (1 - positionOffset) * (screenWidth * 1.0 / 3));
				}
			}

			cursorView.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {

			resetTabColors();

			// Every branch leaves batch mode for the new page: it hides the upload layout, shows
			// the tab widget and batch button with that page's label, and clears all selections in
			// that page's adapter, which must already be non-null.
			switch (position) {

			case 0:

				mainActivity.uploadEventLayout.setVisibility(View.GONE);
				MainTabActivity.tabWidget.setVisibility(View.VISIBLE);

				mainActivity.batchText.setVisibility(View.VISIBLE);
				mainActivity.batchText.setText("批量提货");
				unPickupFragment.adapter.setAllSelected(false);// 全部置为未选
				unPickupFragment.adapter.notifyDataSetChanged();

				tabView1.setTextColor(Color.WHITE);

				break;

			case 1:

				mainActivity.uploadEventLayout.setVisibility(View.GONE);
				MainTabActivity.tabWidget.setVisibility(View.VISIBLE);

				mainActivity.batchText.setVisibility(View.VISIBLE);
				mainActivity.batchText.setText("批量交货");
				executingFragment.adapter.setAllSelected(false);// 全部置为未选
				executingFragment.adapter.notifyDataSetChanged();

				tabView2.setTextColor(Color.WHITE);

				break;

			case 2:

				mainActivity.uploadEventLayout.setVisibility(View.GONE);
				MainTabActivity.tabWidget.setVisibility(View.VISIBLE);

				mainActivity.batchText.setVisibility(View.VISIBLE);
				mainActivity.batchText.setText("批量仓储");
				warehouseFragment.adapter.setAllSelected(false);// 全部置为未选
				warehouseFragment.adapter.notifyDataSetChanged();
				
				tabView3.setTextColor(Color.WHITE);

				break;
			}

			// Set last, after the branch has used the new position; the cursor math,
			// refreshBatchButton and pageAdapter read it from now on.
			currentPage = position;
		}

	}

	public class OrderPagerAdapter extends FragmentPagerAdapter {

		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);

			// Keeps the caller's list itself, so list order defines the positions and its size the
			// page count.
			fragmentList = fragments;
		}

		@Override
		public Fragment getItem(int position) {

			return fragmentList.get(position);
		}

		@Override
		public int getCount() {

			return fragmentList.size();
		}

	}

	/**
	 * 提示运单信息不匹配
	 */
	final void showMismatchDialog(String type, List<Order> orders) {
		// BatchConfirmListener receives this fragment and the same order list; type is inserted
		// into the message text.
		DialogUtils.showDialog(mainActivity, 3, "提示", "您所选运单中"
				+ type + "不一致，确定要进行批量操作吗？", new BatchConfirmListener(this, orders));
	}

	/**
	 * 打开运单操作页面
	 */
	final void openOrdersOperation(List<Order> orders) {
		Intent intent = new Intent(mainActivity.getApplicationContext(), OrdersOperationActivity.class);

		// 通过Bundle向OrdersOperationActivity传递orders
		Bundle data = new Bundle();
		// The cast needs orders to be an ArrayList at runtime, or it throws ClassCastException.
		data.putParcelableArrayList("orders", (ArrayList<? extends Parcelable>) orders);
		intent.putExtras(data);

		startActivity(intent);
	}

	/**
	 * 更换为批量模式标志，重置checked数据
	 */
	final void refreshBatchButton() {

		// Restores the non-batch bar, then resets the current page's label and clears its
		// selections as onPageSelected does, without touching tab colours or batchText visibility;
		// a currentPage outside 0..2 changes only the two visibilities.
		MainTabActivity.tabWidget.setVisibility(View.VISIBLE);
		mainActivity.uploadEventLayout.setVisibility(View.GONE);

		if (currentPage == 0) {

			mainActivity.batchText.setText("批量提货");
			unPickupFragment.adapter.setAllSelected(false);// 全部置为未选
			unPickupFragment.adapter.notifyDataSetChanged();
		} else if (currentPage == 1) {

			mainActivity.batchText.setText("批量交货");
			executingFragment.adapter.setAllSelected(false);// 全部置为未选
			executingFragment.adapter.notifyDataSetChanged();
		} else if (currentPage == 2) {

			mainActivity.batchText.setText("批量仓储");
			warehouseFragment.adapter.setAllSelected(false);// 全部置为未选
			warehouseFragment.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list adapter of the page shown now.
	 */
	final GroupedOrderAdapter pageAdapter() {
		// Any currentPage other than 0 or 1 falls through to the warehouse adapter.
		return currentPage == 0 ? unPickupFragment.adapter
				: currentPage == 1 ? executingFragment.adapter : warehouseFragment.adapter;
	}

	/**
	 * 选中或取消同一批次的所有订单
	 */
	public static void setOrdersChecked(Order order, boolean isChecked) {

		GroupedOrderAdapter adapter = null;
		List<Order> orders = null;

		// The order's status picks the page: "unPickupSigned" or "unPickuped" page 0,
		// "unDeliverySigned" or "unDeliveried" page 1, "warehouse" page 2.
		if (order.getStatus().equals("unPickupSigned") ||
				order.getStatus().equals("unPickuped")) {

			orders = unPickupFragment.allOrders;
			adapter = unPickupFragment.adapter;
		} else if (order.getStatus().equals("unDeliverySigned") ||
				order.getStatus().equals("unDeliveried")) {

			orders = executingFragment.allOrders;
			adapter = executingFragment.adapter;
		} else if (order.getStatus().equals("warehouse")) {

			orders = warehouseFragment.allOrders;
			adapter = warehouseFragment.adapter;
		}
		
		// Every order on that page sharing the non-null group id gets the same checked state,
		// keyed by order id: checking A in a list A(g1), B(g1), C(g2) marks A and B.
		for(Order order_ : orders) {
			if(order_.getGroupId() !=null && order.getGroupId().equals(order_.getGroupId())) {
				adapter.checkedMap.put(order_.getId(), isChecked);
			}
		}
		
		// A single refresh after the loop redraws all changed rows at once.
		adapter.notifyDataSetChanged();
	}

}
