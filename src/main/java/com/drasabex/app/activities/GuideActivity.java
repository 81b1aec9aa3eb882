/*
 * Shows an eight-page guide in a ViewPager, with left and right arrow buttons that step one page
 * at a time. initViews inflates every page from the same layout, and initPages collects them into
 * pageViews before the adapter is attached. onPageSelected records the current index and hides the
 * arrow that would step past the first or last page. The arrow clicks only move the pager; the
 * selection callback that follows updates currentPage and the arrows. A loading dialog is shown
 * around the setup in onCreate and dismissed both there and in onDestroy.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnPageChangeListener,
		OnClickListener {
	ViewPager pager;
	/**
	 * Created when the activity is constructed, before pageViews exists; the list is filled before
	 * setAdapter is called.
	 */
	PagerAdapter pagerAdapter = new GuidebookPagerAdapter(this);
	View page1;
	View page2;
	View page3;
	View page4;
	View page5;
	View page6;
	View page7;
	View page8;
	List<View> pageViews;
	TextView titleView;
	TextView backView;
	ImageView turnLeftView;
	ImageView turnRightView;
	/**
	 * Updated only from onPageSelected.
	 */
	private int currentPage;
	// 加载动画
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		// 加载动画
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		initViews();
		initPages();
		loadingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.head_title);
		backView = (TextView) findViewById(R.id.head_back);
		backView.setOnClickListener(this);
		turnLeftView = (ImageView) findViewById(R.id.turn_left);
		turnLeftView.setOnClickListener(this);
		turnRightView = (ImageView) findViewById(R.id.turn_right);
		turnRightView.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.guide_page, null);
		page2 = inflater.inflate(R.layout.guide_page, null);
		page3 = inflater.inflate(R.layout.guide_page, null);
		page4 = inflater.inflate(R.layout.guide_page, null);
		page5 = inflater.inflate(R.layout.guide_page, null);
		page6 = inflater.inflate(R.layout.guide_page, null);
		page7 = inflater.inflate(R.layout.guide_page, null);
		page8 = inflater.inflate(R.layout.guide_page, null);
	}

	private void initPages() {
		titleView.setText(R.string.view_tv_guidebook);
		// The order of this list is the page order, so index 7 is the last page.
		pageViews = new ArrayList<View>();
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		pageViews.add(page4);
		pageViews.add(page5);
		pageViews.add(page6);
		pageViews.add(page7);
		pageViews.add(page8);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		currentPage = index;
		// Index 0 hides the left arrow, index 7 hides the right one, and any other index shows
		// both.
		if (index == 0) {
			turnLeftView.setVisibility(View.GONE);
			turnRightView.setVisibility(View.VISIBLE);
		} else if (index == 7) {
			turnLeftView.setVisibility(View.VISIBLE);
			turnRightView.setVisibility(View.GONE);
		} else {
			turnLeftView.setVisibility(View.VISIBLE);
			turnRightView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左移
		case R.id.turn_left:
			// Guards the bounds so the arrows never request a page below 0 or above 7.
			if (currentPage != 0) {
				pager.setCurrentItem(currentPage - 1);
			}
			break;
		// 右移
		case R.id.turn_right:
			if (currentPage != 7) {
				pager.setCurrentItem(currentPage + 1);
			}
			break;
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}

	}
}
