/*
 * Handles the result of a company request for the tab screen. It writes through the given DAO and
 * sends message 0 to MainTabActivity's handler only on success.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.Company;

import java.util.List;

/**
 * Stores the companies not yet stored under the current driver; the tab dots are shown again.
 */
class CompaniesCallback implements ApiClient.ResultCallback {
    final MainTabActivity activity;
    final QueryDao<Company> companyDao;

    CompaniesCallback(MainTabActivity activity, QueryDao<Company> companyDao) {
        this.activity = activity;
        this.companyDao = companyDao;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object result) {
        for (Company company : (List<Company>) result) {
            company.setUsername(activity.user.getUsername());
            // A company already stored under any username is left alone, because the lookup
            // filters only by company_id. The username is set before the check but is saved only
            // with new rows.
            if (companyDao.query(null, "company_id=?", new String[]{company.getCompanyId()}, null, null, null, null).isEmpty()) {
                companyDao.insert(company);
            }
        }
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onFailure(Object result) {
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
    }
}
