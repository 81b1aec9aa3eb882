/*
 * Shows the logged-in user's portrait and display name plus three badge markers, and opens the
 * related activities when their icons are tapped. onViewCreated wires the views in initViews and
 * then fills them in loadUser, which sends the app back to LaunchActivity when ZZQSApplication has
 * no user. The badges mirror the boolean preferences "company", "setting" and "help": loadUser
 * shows or hides each from its flag, showBadge shows one without storing anything, and tapping an
 * icon stores false before opening its activity.
 */
package com.drasabex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.R;
import com.drasabex.app.activities.CompaniesActivity;
import com.drasabex.app.activities.DeliveryOrderActivity;
import com.drasabex.app.activities.HelpCenterActivity;
import com.drasabex.app.activities.LaunchActivity;
import com.drasabex.app.activities.SettingActivity;
import com.drasabex.app.activities.UserInfoActivity;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.FileDownloader;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.CircleImageView;

import java.io.File;

/**
 * 个人信息配置页面
 * 
 */
public class UserConfigFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Host activity saved in onAttach; its application context is used for intents, preferences
	 * and downloads.
	 */
	private Activity activity;
	
	private User currentUser;

	CircleImageView headPortrait;
	TextView usernameView;
	ImageView companyIcon;
	ImageView settingIcon;
	ImageView helpIcon;
	ImageView deliveryOrderIcon;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_usercofig, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		loadUser();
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
	 * 初始化控件
	 */
	private void initViews(View view) {

		headPortrait = (CircleImageView) view.findViewById(R.id.head_portrait);
		headPortrait.setOnClickListener(this);

		// 昵称
		usernameView = (TextView) view.findViewById(R.id.username);

		companyIcon = (ImageView) view.findViewById(R.id.company_icon);
		companyIcon.setOnClickListener(this);
		settingIcon = (ImageView) view.findViewById(R.id.setting_icon);
		settingIcon.setOnClickListener(this);
		helpIcon = (ImageView) view.findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(this);
		deliveryOrderIcon = (ImageView) view.findViewById(R.id.delivery_order_icon);
		deliveryOrderIcon.setOnClickListener(this);
		// This view and the portrait share one onClick case, so both open UserInfoActivity.
		view.findViewById(R.id.edit_user_info).setOnClickListener(this);
	}

	/**
	 * 根据已登录的用户加载相关信息
	 */
	private void loadUser() {

		currentUser = ZZQSApplication.getInstance().getUser();
		// With no user the host activity is finished, but the badge updates at the end of this
		// method still run on rootView.
		if (currentUser == null) {
			// 未获取到当前用户，跳转到启动页面
			startActivity(new Intent(activity.getApplicationContext(), LaunchActivity.class));
			activity.finish();
		} else {
			if (!StringUtils.isEmpty(currentUser.getPortrait())) {
				// 更新头像图片
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The file is kept under AppConfig.imageDir by the last segment of the portrait
				// value, which is the suffix of the download URL, as MainActivity keeps it.
				String[] paths = currentUser.getPortrait().split("/");
				// A portrait of "a/b/c.jpg" maps to imageDir/c.jpg; a value without a slash is
				// used whole.
				File imageFile = new File(AppConfig.imageDir + "/" + paths[paths.length - 1]);
				if (imageFile.exists()) {
					// 如果保存的路径下已经存在相应的文件，则直接显示
					imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), headPortrait);
				} else {
					// 不存在相应的文件，去服务器下载
					String url = "http://media.example/@"
							+ currentUser.getPortrait();
					// ImageDownloadCallback gets this fragment, the image loader and the target
					// file, which is the same path the downloader writes to.
					FileDownloader.download(activity.getApplicationContext(), url, imageFile.getAbsolutePath(), new ImageDownloadCallback(
							this, imageLoader, imageFile));
				}
			}

			// Nickname wins over username; if both are empty the text view keeps its layout text.
			if (!StringUtils.isEmpty(currentUser.getNickname())) {
				// 更新昵称文本信息
				usernameView.setText(currentUser.getNickname());
			} else if (!StringUtils.isEmpty(currentUser.getUsername())) {
				// 更新用户名文本信息
				usernameView.setText(currentUser.getUsername());
			}
		}
		// Each badge is shown only while its stored flag is true and hidden otherwise.
		if(AppPrefs.getBoolean("company", activity.getApplicationContext())) {
			rootView.findViewById(R.id.company_num).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.company_num).setVisibility(View.GONE);
		}
		
		if(AppPrefs.getBoolean("setting", activity.getApplicationContext())) {
			rootView.findViewById(R.id.setting_num).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.setting_num).setVisibility(View.GONE);
		}
		
		if(AppPrefs.getBoolean("help", activity.getApplicationContext())) {
			rootView.findViewById(R.id.help_num).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.help_num).setVisibility(View.GONE);
		}
		
	}

	/**
	 * Only makes a badge visible and stores nothing, so the next loadUser resets it from its flag;
	 * an unknown tag does nothing, and tag must not be null.
	 */
	public void showBadge(String tag) {
		if(tag.equals("company")) {
			rootView.findViewById(R.id.company_num).setVisibility(View.VISIBLE);
		} else if(tag.equals("setting")) {
			rootView.findViewById(R.id.setting_num).setVisibility(View.VISIBLE);
		} else if(tag.equals("help")) {
			rootView.findViewById(R.id.help_num).setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_portrait:
		case R.id.edit_user_info:
			// 进入编辑个人基本信息页面
			startActivity(new Intent(activity.getApplicationContext(), UserInfoActivity.class));
			break;
		case R.id.company_icon:
			// The flag is cleared before opening, so the badge is hidden the next time loadUser
			// runs; the badge view itself stays visible until then.
			AppPrefs.putBoolean("company", false, activity.getApplicationContext());
			startActivity(new Intent(activity.getApplicationContext(), CompaniesActivity.class));
			break;
		case R.id.setting_icon:
			AppPrefs.putBoolean("setting", false, activity.getApplicationContext());
			startActivity(new Intent(activity.getApplicationContext(), SettingActivity.class));
			break;
		case R.id.help_icon:
			AppPrefs.putBoolean("help", false, activity.getApplicationContext());
			startActivity(new Intent(activity.getApplicationContext(), HelpCenterActivity.class));
			break;

		case R.id.delivery_order_icon:
			startActivity(new Intent(activity.getApplicationContext(), DeliveryOrderActivity.class));
			break;
		default:
			break;
		}
	}
}
