/*
 * Lists the companies stored locally for the logged-in user, newest row first, and refreshes them
 * from the server on open and on each pull-down. While the screen lives, InviteCompanyReceiver
 * receives the local broadcast "new_invite_company". EventBus code 914 tells the main screen that
 * the invitations were seen. Every load ends in finishLoading.
 */
package com.drasabex.app.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.adapter.CompanyAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.EventCode;
import com.drasabex.app.entity.User;
import com.drasabex.app.widgets.LoadingDialog;
import com.drasabex.app.widgets.xlistView.XListView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 合作公司：邀请司机的公司与已合作的公司，接受或拒绝邀请
 */
public class CompaniesActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    ArrayList<Company> companies = new ArrayList<Company>();
    CompanyAdapter adapter;
    User user;
    GenericDao<Company> companyDao;
    boolean hasUpdated;
    private XListView listView;
    private LoadingDialog loadingDialog;
    private InviteCompanyReceiver inviteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_companies);
        // The invitation is seen: the main screen's partner tips go.
        EventBus.getDefault().post(new EventCode.NameCount("true", 914));
        ((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_cooperation_company);
        findViewById(R.id.head_back).setOnClickListener(this);
        user = ZZQSApplication.getInstance().getUser();
        companyDao = DaoFactory.getCompanyDao(getApplicationContext());
        companies.addAll(companyDao.query(null, "username=?", new String[]{user.getUsername()}, null, null, "_id desc", null));
        adapter = new CompanyAdapter(companies, companyDao, this);
        listView = (XListView) findViewById(R.id.XListView);
        listView.setPullRefreshEnable(true);
        // Pull-up loading is off, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        inviteReceiver = new InviteCompanyReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteReceiver, new IntentFilter("new_invite_company"));
        loadingDialog = new LoadingDialog(this);
        // The dialog shows before the first request and is dismissed in finishLoading.
        loadingDialog.show();
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered. Dismissing the dialog keeps one that
        // is still showing from outliving the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteReceiver);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Cleared before each request, whether the request comes from onCreate or from a
        // pull-down.
        hasUpdated = false;
        ApiClient.getInstance(getApplicationContext()).getCompanies(new CompaniesLoadCallback(this));
    }

    @Override
    public void onLoadMore() {
    }

    final void finishLoading() {
        loadingDialog.dismiss();
        listView.stopRefresh();
        // Serves both the first load and later pull-downs, because dismissing a dialog that is not
        // showing does nothing.
        listView.setRefreshTime(getString(R.string.xilstview_refreshed));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back) {
            finish();
        }
    }
}
