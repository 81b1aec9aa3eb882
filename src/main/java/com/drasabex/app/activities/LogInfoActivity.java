/*
 * Lists stored log entries from the log DAO, loading a first batch in onCreate and appending more
 * on each pull-to-load; pull-to-refresh is disabled. The deleteLog view gets a click listener that
 * is given this activity.
 */
package com.drasabex.app.activities;

import android.os.Bundle;

import com.drasabex.app.R;
import com.drasabex.app.adapter.LogInfoAdapter;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.LogEntity;
import com.drasabex.app.widgets.xlistView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志信息
 */
public class LogInfoActivity extends BaseActivity implements XListView.XListViewListener{
	LogInfoAdapter adapter;
	GenericDao<LogEntity> logDao;
	List<LogEntity> logs = null;
	private XListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_location_info);
		logDao = DaoFactory.getLogDao(this);
		logs = new ArrayList<LogEntity>();
		// The first query passes no selection and "20" as its final argument.
		logs.addAll(logDao.query(null, null, null, null, null, null, "20"));
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The adapter gets the same list that onLoadMore appends to, so notifyDataSetChanged shows
		// the new rows.
		adapter = new LogInfoAdapter((ArrayList<LogEntity>) logs, LogInfoActivity.this);
		listView.setAdapter(adapter);
		
		findViewById(R.id.deleteLog).setOnClickListener(new LogClearClickListener(this));
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		String data[];
		if(logs.size() > 0){
			// The next batch starts after the last loaded id; for example, a last id of 20 gives
			// "_id>20". An empty list uses "0".
			data = new String[]{logs.get(logs.size()-1).getId() + ""};
		}else{
			data = new String[]{"0"};
		}
		
		logs.addAll(logDao.query(null, "_id>?", data, null, null, null, "100"));
		stopLoading();
	}
	
	/**
	 * Ends both list indicators and redraws the rows.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}
}
