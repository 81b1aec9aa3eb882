/*
 * Entry screen that either shows a one-time three-page guide or routes straight on by login state.
 * onCreate prepares the sound pool and dialog and records a version code. While the guide flag in
 * AppPrefs is set, it clears the flag and shows the pager; tapping the last page, or skipping the
 * guide, calls checkLoginStatus. A logged-in user sees a welcome layout with a sound and is handed
 * to LaunchToMainTask after three seconds; otherwise login and signup buttons start the matching
 * activities.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.testin.agent.TestinAgent;
import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	ViewPager viewPager;
	Button loginButton;
	Button signupButton;
	/**
	 * Created at field initialization, before onCreate builds pageViews.
	 */
	PagerAdapter pagerAdapter = new GuidePagerAdapter(this);
	private User user;
	View page1, page2, page3;
	private SoundPool soundPool;
	private int soundId;
	List<View> pageViews;
	private LoadingDialog loadingDialog;  //对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        loadingDialog = new LoadingDialog(LaunchActivity.this);
		// One simultaneous stream is enough for the single welcome sound.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(getApplicationContext(), R.raw.transformation, 1);
		
		// Stores 1027 only when the saved code is lower, so a higher saved code is left untouched.
		if(1027 > AppPrefs.getSavedVersionCode(getApplicationContext())){
	        //检测版本是否已更新
			AppPrefs.setSavedVersionCode(1027, getApplicationContext());
		}
		if(AppPrefs.isShowGuide(getApplicationContext())){		
			//检测是否需要显示版本更新提示
			AppPrefs.setShowGuide(getApplicationContext(), false);
			setContentView(R.layout.act_launch_update);
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			LayoutInflater inflater = LayoutInflater.from(this);
			
			pageViews = new ArrayList<View>();

			// All three pages are inflated from the same layout; only page3 responds to taps.
			page1 = inflater.inflate(R.layout.loading, null);
			page2 = inflater.inflate(R.layout.loading, null);
			page3 = inflater.inflate(R.layout.loading, null);
			page3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkLoginStatus();
				}
			});

			
			pageViews.add(page1);
			pageViews.add(page2);
			pageViews.add(page3);

			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);

		}else{
			checkLoginStatus();
		}
	}
	
	/**
	 * Both launch paths call this. It replaces the whole content view, so any pager shown before
	 * is discarded.
	 */
	final void checkLoginStatus(){
		user = ZZQSApplication.getInstance().getUser();
		if (user != null) {
			TestinAgent.setUserInfo(user.getUsername());
			setContentView(R.layout.act_launch_welcome);
			soundPool.play(soundId, 1, 1, 1, 0, 1f);
			Handler handler = new Handler();
			// Posts LaunchToMainTask to run 3000 ms later on this thread's Handler.
			handler.postDelayed(new LaunchToMainTask(this), 3000);
					
		} else {
			setContentView(R.layout.act_launch);
			loginButton = (Button) findViewById(R.id.login);
			signupButton = (Button	) findViewById(R.id.signup);
			loginButton.setOnClickListener(this);
			signupButton.setOnClickListener(this);
			
		}
	}
	
	/********************** ViewPager b 事件监听 *********************************/
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	/********************** ViewPager e 事件监听 *********************************/

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		// soundPool is created in onCreate on every path, so releasing it here needs no check.
		soundPool.release();
        /** 清除不必要的内存 */
        System.gc();
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the signup and login buttons, so one of the two
		// cases sets the intent's target.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.signup:
			intent.setClass(getApplicationContext(), SignupActivity.class);
			break;
		case R.id.login:
			intent.setClass(getApplicationContext(), LoginActivity.class);
			break;
			
		}
		startActivity(intent);
	}

	/** 监听退出键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process instead of only finishing this activity.
			System.exit(0);//退出程序
			onBack = true;
		} else {
			onBack = super.onKeyDown(keyCode, event);
		}
		return onBack;
	}
}
