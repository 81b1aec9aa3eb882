/*
 * Help centre screen with a customer-service call entry, a link to GuideActivity, a back button
 * and a hidden log entry. onClick dispatches on the view id. The log entry counts rapid taps
 * through clickCount and lastClickTime and opens LogInfoActivity once enough taps land within
 * three seconds of the first.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasabex.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity implements OnClickListener{
	TextView titleView;
	TextView serviceTelView;
	TextView backView;
	RelativeLayout guideBookView;
	LinearLayout callServiceView;
	
	
	// 隐藏的日志信息
	private long lastClickTime = 0;// 上次点击的时间

	private int clickCount = 0;// 连续点击的次数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_center);
		initViews();
	}
	/**
	 * 初始化视图
	 * */
	private void initViews(){
		
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(R.string.view_tv_help_center);
		serviceTelView = (TextView)findViewById(R.id.service_tel);
		callServiceView = (LinearLayout) findViewById(R.id.call_service_tel);
		guideBookView = (RelativeLayout) findViewById(R.id.guidebook);
		backView = (TextView) findViewById(R.id.head_back);
		callServiceView.setOnClickListener(this);
		guideBookView.setOnClickListener(this);
		backView.setOnClickListener(this);
		findViewById(R.id.logEntry).setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_service_tel:
			// 呼叫客服
			String phoneNum = getResources().getString(R.string.view_tv_service_phone_number); 
			// Strips every non-digit so the tel: URI holds digits only; for example, "12-34 5"
			// becomes "12345".
			Pattern p = Pattern.compile("[^0-9]"); 
			Matcher m = p.matcher(phoneNum); 

			String result = m.replaceAll(""); 
			// Uses the call action, which dials directly rather than opening the dialer.
			Intent intent = new Intent(  
	                "android.intent.action.CALL", Uri.parse("tel:"+result));  
	        startActivity(intent);  
			break;
			
		case R.id.guidebook:
			Intent goGuideIntent = new Intent(getApplicationContext(), GuideActivity.class);
			startActivity(goGuideIntent);
			break;
			
		case R.id.head_back:
			finish();
			break;
		
		case R.id.logEntry:
			clickCount++;
			// 如果是初次点击
			if (lastClickTime == 0) {
				lastClickTime = System.currentTimeMillis();
				return;
			}
			// 计算与上次的间隔
			long currentClickTime = System.currentTimeMillis();
			// 如果间隔小于3秒
			if(currentClickTime- lastClickTime < 3000){
				// 判断连续点击次数是否大于5次
				if(clickCount>5){
					// 此时打开日志信息界面
					startActivity(new Intent(this, LogInfoActivity.class));
				}
			}else{
				// A tap after the window resets both values, so the next tap starts a new sequence
				// as a first tap.
				clickCount = 0;
				lastClickTime=0;
			}
			break;

		default:
			break;
		}
	}

}
