/*
 * Takes the company list from ApiClient and merges it into the local company table for the current
 * user. Each company is stamped with the user's username. It is inserted when no row has its
 * company_id and updated in place otherwise, and new companies are also pushed onto the front of
 * the activity's list. If any update happened, the list is reloaded from the database, then the
 * adapter is notified and loading ends. A "disconnected" failure shows a dialog whose
 * LogoutHandler signs the user out, and any other failure shows a toast.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.Company;
import com.drasabex.app.widgets.DialogUtils;

import java.util.Iterator;
import java.util.List;

class CompaniesLoadCallback implements ApiClient.ResultCallback {
    final CompaniesActivity activity;

    CompaniesLoadCallback(CompaniesActivity companiesActivity) {
        this.activity = companiesActivity;
    }

    @Override
    public void onSuccess(Object obj) {
        List companies = (List) obj;
        if (companies.size() > 0 && this.activity.adapter != null) {
            Company company;
            Iterator it = companies.iterator();
            while (it.hasNext()) {
                company = (Company) it.next();
                company.setUsername(this.activity.user.getUsername());
                // Matching is by company_id alone, so a stored row with that id is updated
                // whatever its username is.
                List query = this.activity.companyDao.query(null, "company_id=?", new String[]{company.getCompanyId() + ""}, null, null, null, null);
                if (query == null || query.size() == 0) {
                    this.activity.companyDao.insert(company);
                    this.activity.companies.add(0, company);
                } else {
                    // Copying the local row's id onto the fetched company lets update target that
                    // row.
                    company.setId(((Company) query.get(0)).getId());
                    this.activity.companyDao.update(company);
                    this.activity.hasUpdated = true;
                }
            }
        }
        // An existing entry changed, so reload the whole list from the database
        if (this.activity.hasUpdated) {
            this.activity.companies.clear();
            // Rows come back newest _id first, the same order that add(0, ...) gives new entries.
            this.activity.companies.addAll(this.activity.companyDao.query(null, "username=?", new String[]{this.activity.user.getUsername()}, null, null, "_id desc", null));
        }
        this.activity.adapter.notifyDataSetChanged();
        this.activity.finishLoading();
    }

    @Override
    public void onFailure(Object obj) {
        if (obj.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, this.activity.getString(R.string.prompt_dl_other_equipment_login_title), this.activity.getString(R.string.prompt_dl_other_equipment_login_msg), new LogoutHandler(this));
        } else {
            Toast.makeText(this.activity, obj.toString(), Toast.LENGTH_SHORT).show();
            this.activity.finishLoading();
        }
    }
}
