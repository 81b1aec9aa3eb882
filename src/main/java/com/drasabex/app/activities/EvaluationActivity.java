/*
 * Shows the current user's evaluation statistics and a tabbed list of evaluations (all, good,
 * middle, bad), loaded through ApiClient callbacks. onCreate shows a loading dialog, fills the
 * header from the stored user and calls refreshStatistics. That call locks the list through
 * canLoadMore and requests counts; parseStatistics stores them and then posts MSG_REFRESH_UI to
 * the handler. Switching tabs marks the tapped counter, sets loadCount to that tab's count and
 * reloads ten evaluations for the tab, and onLoadMore compares loadCount with the items already
 * shown to decide whether to ask for more. setGrade turns the order count and rate into a medal
 * image and saves the rate on the user.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasabex.app.R;
import com.drasabex.app.adapter.CommentAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Evaluation;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.CircleImageView;
import com.drasabex.app.widgets.LoadingDialog;
import com.drasabex.app.widgets.xlistView.XListView;
import com.drasabex.app.widgets.xlistView.XListView.XListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价
 */

public class EvaluationActivity extends BaseActivity implements OnClickListener, XListViewListener {

	/**
	 * Message codes for the handler; of these, only MSG_REFRESH_UI is sent in this class.
	 */
	static final int MSG_REFRESH_UI = 1;
	static final int MSG_LOAD_FIRST = 2;
	static final int MSG_LOAD_MORE = 3;
	TextView backView;
	CircleImageView avatarView;
	TextView usernameView;
	TextView allCountView;
	TextView goodCountView;
	TextView middleCountView;
	TextView badCountView;
	TextView rateText;
	TextView evaluationCountText;
	XListView listView;
	LoadingDialog loadingDialog;
	CommentAdapter adapter;
	/**
	 * Backing list for the adapter, created in initViews.
	 */
	List<Evaluation> evaluations = null;
	// 当前用户
	private User user;
	// 等级图标
	private ImageView iv_evaluation_grade;
	// 订单数量
	int orderCount;
	// 全部评价数量
	int totalCount;
	// 好评数量
	int goodCount;
	// 中评数量
	int middleCount;
	// 差评数量
	int badCount;

	/**
	 * The four counter views in tab order 0 to 3; switchTab uses them to mark exactly one as
	 * selected.
	 */
	private List<TextView> views = null;

	// 当前选择的标签
	int currentTab = 0;
	// 目标加载数量
	int loadCount = 0;
	// 可以继续加载
	boolean canLoadMore = true;
	// 第一次加载
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comment);
		initViews();
		loadUser();
	}

	// Handler
	Handler handler = new EvaluationUpdateHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog shown in initViews so it does not outlive the activity.
		loadingDialog.dismiss();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("");
		loadingDialog
				.setMessage(getString(R.string.prompt_dl_loading_evaluation));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		backView = (TextView) findViewById(R.id.back);
		backView.setOnClickListener(this);
		avatarView = (CircleImageView) findViewById(R.id.head_portrait);
		usernameView = (TextView) findViewById(R.id.username);
		allCountView = (TextView) findViewById(R.id.all_evaluation_num);
		allCountView.setOnClickListener(this);
		goodCountView = (TextView) findViewById(R.id.good_evaluation_num);
		goodCountView.setOnClickListener(this);
		middleCountView = (TextView) findViewById(R.id.middle_evaluation_num);
		middleCountView.setOnClickListener(this);
		badCountView = (TextView) findViewById(R.id.bad_evaluation_num);
		badCountView.setOnClickListener(this);

		// 初始化列表
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		evaluations = new ArrayList<Evaluation>();
		adapter = new CommentAdapter(evaluations, this);
		listView.setAdapter(adapter);

		iv_evaluation_grade = (ImageView) this
				.findViewById(R.id.iv_evaluation_grade);
		rateText = (TextView) findViewById(R.id.tv_rate);
		evaluationCountText = (TextView) findViewById(R.id.tv_evaluation_count);

	}

	private void loadUser() {

		user = ZZQSApplication.getInstance().getUser();
		String photoPath = user.getPortraitPath();
		if (!StringUtils.isEmpty(photoPath)) {

			ImageLoader imageLoader = ImageLoader.getInstance();
			File photoFile = new File(photoPath);
			if (photoFile.exists()) {
				String imageUri = "file://" + photoFile.getAbsolutePath();
				imageLoader.displayImage(imageUri, avatarView);
			}
		}
		if (!StringUtils.isEmpty(user.getNickname())) {
			// 如果昵称不为空，直接显示昵称
			usernameView.setText(user.getNickname() + "");
		} else if (!StringUtils.isEmpty(user.getUsername())) {
			// 昵称为空，如用户名（手机号）不为空
			usernameView.setText(user.getUsername() + "");
		}

		views = new ArrayList<TextView>();
		views.add(allCountView);
		views.add(goodCountView);
		views.add(middleCountView);
		views.add(badCountView);
		// Matches the default currentTab of 0.
		allCountView.setSelected(true);

		refreshStatistics();
	}

	private void switchTab(int id, int tab) {

		for (TextView view : views) {
			// Matches on view ids, so the id passed in must be one of the four counter ids for any
			// view to stay selected.
			if (view.getId() == id) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
		currentTab = tab;
		// The request reads currentTab, so the field must be set before this call.
		loadEvaluations();

	}

	// 设置勋章和等级
	void setGrade(int rate) {
		// Ten orders or fewer keeps the novice badge and stores -1 as the rate, whatever the rate
		// argument is; for example, orderCount 10 gives the novice badge and 11 uses the rate.
		if (orderCount <= 10) {
			iv_evaluation_grade.setBackgroundResource(R.drawable.tiro);
			// 新手等级为-1
			ZZQSApplication.getInstance().getUser().setRate(-1);
			// The novice branch saves through the application, while the rated branch saves
			// through the user DAO.
			ZZQSApplication.getInstance().saveUser(ZZQSApplication.getInstance().getUser());
		} else {
			ZZQSApplication.getInstance().getUser().setRate(rate);
			DaoFactory.getUserDao(this).update(ZZQSApplication.getInstance().getUser());

			// Bands are below 60 for bronze, 60 to 79 for silver and 80 and up for gold; for
			// example, 75 gives silver and 80 gives gold.
			if (rate < 60) {
				iv_evaluation_grade.setBackgroundResource(R.drawable.medal_bronze);
			} else if (rate < 80 && rate >= 60) {
				iv_evaluation_grade.setBackgroundResource(R.drawable.medal_silver);
			} else if (rate >= 80) {
				iv_evaluation_grade.setBackgroundResource(R.drawable.medal_gold);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Starts from the current values, so the back button and unknown ids leave tab unchanged
		// and hit the early return below.
		int tab = currentTab;
		int count = loadCount;
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		// 全部评价
		case R.id.all_evaluation_num:
			tab = 0;
			count = totalCount;
			break;
		// 好评
		case R.id.good_evaluation_num:
			tab = 1;
			count = goodCount;
			break;
		// 中评
		case R.id.middle_evaluation_num:
			tab = 2;
			count = middleCount;
			break;
		// 差评
		case R.id.bad_evaluation_num:
			tab = 3;
			count = badCount;
			break;
		default:
			break;
		}

		// Taps are ignored while canLoadMore is false, which refreshStatistics and onLoadMore set
		// before their requests.
		if (!canLoadMore || tab == currentTab) {
			// 当前正在加载数据，或者点击的是同一个页签，不重新加载
			return;

		}
		// The tab's count becomes the load-more target only once the tab really changes.
		loadCount = count;
		switchTab(v.getId(), tab);
	}

	final void loadEvaluations() {
		// Asks for 10 evaluations of the current tab, with null as the second argument.
		ApiClient.getInstance(this.getApplicationContext()).getEvaluations(
				10, null, currentTab, new EvaluationLoadCallback(this));

	}

	/**
	 * 更新统计信息
	 */
	private void refreshStatistics() {
		// 此处锁定列表，不能加载更多
		canLoadMore = false;
		ApiClient.getInstance(this.getApplicationContext()).getEvaluationStatistics(
				new EvaluationDataCallback(this));
	}

	void parseStatistics(Object result) {
		JSONObject response = (JSONObject) result;
		try {
			// A missing key leaves the previous counts in place; a missing good, general or bad
			// key inside evaluationCount throws and goes to handleDataError.
			if (response.has("orderCount")) {
				orderCount = response.getInt("orderCount");
			}
			if (response.has("evaluationCount")) {
				JSONObject statistics = response.getJSONObject("evaluationCount");
				goodCount = statistics.getInt("good");
				middleCount = statistics.getInt("general");
				badCount = statistics.getInt("bad");
				// For example, good 5, general 2 and bad 1 give a totalCount of 8.
				totalCount = goodCount + middleCount + badCount;
			}
			// Only the first reply seeds loadCount with the overall total, which matches the
			// default "all" tab; later replies leave loadCount to the tab logic.
			if (firstLoad) {
				firstLoad = false;
				loadCount = totalCount;
			}
			// UI updates go through the handler rather than being made here.
			handler.sendEmptyMessage(MSG_REFRESH_UI);
		} catch (JSONException e) {
			e.printStackTrace();
			ZZQSApplication.getInstance().handleDataError();
		}

	}

	@Override
	public void onRefresh() {
		// 刷新：重新加载统计信息
		refreshStatistics();
	}

	@Override
	public void onLoadMore() {
		// For example, a loadCount of 25 with 20 shown requests more; with 25 shown, the footer is
		// disabled and a no-more toast appears.
		if (loadCount > evaluations.size()) {
			// 锁定列表，不能加载更多
			canLoadMore = false;
			// Statistics are fetched again first, through a separate paging callback.
			ApiClient.getInstance(this.getApplicationContext()).getEvaluationStatistics(
					new EvaluationPagingCallback(this));
		} else {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			Toast.makeText(this, R.string.prompt_no_more_evaluation, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes the screen and consumes the event; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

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
