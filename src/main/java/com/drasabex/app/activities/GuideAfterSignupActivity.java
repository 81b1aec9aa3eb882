/*
 * Welcome pager shown after sign-up, with five pages inflated from the loading layout. Only the
 * last page reacts to a click, through GuideFinishClickListener. The pager keeps one page on each
 * side in memory, and its page-change callbacks do nothing.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;

import com.drasabex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册成功后进入的欢迎指引页面
 */
public class GuideAfterSignupActivity extends BaseActivity implements
		OnPageChangeListener {
	ViewPager pager;
	PagerAdapter pagerAdapter = new GuideAfterSignupPagerAdapter(this);
	View page1;
	View page2;
	View page3;
	View page4;
	View page5;
	List<View> pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide_after_signup);
		initViews();
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();
		page1 = inflater.inflate(R.layout.loading, null);
		page2 = inflater.inflate(R.layout.loading, null);
		page3 = inflater.inflate(R.layout.loading, null);
		page4 = inflater.inflate(R.layout.loading, null);
		page5 = inflater.inflate(R.layout.loading, null);
		// Only this last page gets a click listener.
		page5.setOnClickListener(new GuideFinishClickListener(this));
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		pageViews.add(page4);
		pageViews.add(page5);
		pager.setAdapter(pagerAdapter);
		// Keeps one neighbouring page on each side alive.
		pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}
}
