/*
 * Handles the server's company list by tagging each company with the current username and
 * inserting only those whose company_id is not yet stored, in one batch. On failure, the first
 * "disconnected" result opens the other-device-login dialog, backed by CompanyRelogonHandler. Any
 * other failure text is shown as a short toast.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.hibernate.HibernateDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

class CompanyLoadCallback implements ApiClient.ResultCallback {

    final MainActivity activity;
    final HibernateDao.GenericDao companyDao;

    CompanyLoadCallback(MainActivity activity, HibernateDao.GenericDao companyDao) {
        this.activity = activity;
        this.companyDao = companyDao;
    }

    @Override
    public void onSuccess(Object obj) {
        // The result is cast to a List of Company. An empty list skips every lookup and the
        // insert.
        List<Company> companies = (List<Company>) obj;
        if (companies.size() > 0) {
            List<Company> newCompanies = new ArrayList<>();
            for (Company company : companies) {
                company.setUsername(activity.user.getUsername());
                // The lookup matches on company_id alone, passed as a string selection argument,
                // so id 42 becomes "42".
                List<Company> stored = companyDao.query(null, "company_id=?", new String[]{"" + company.getCompanyId()}, null, null, null, null);
                // A null result and an empty result both count as "not stored yet".
                if (stored == null || stored.size() == 0) {
                    newCompanies.add(company);
                }
            }
            // All new rows are written by a single insertAll after every lookup has run.
            companyDao.insertAll(newCompanies);
        }
    }

    @Override
    public void onFailure(Object obj) {
        // otherDeviceDialogShown makes the other-device prompt appear once. Later "disconnected"
        // results fall through to the toast, like any other failure text.
        if (obj.toString().equals("disconnected") && !activity.otherDeviceDialogShown) {
            activity.otherDeviceDialogShown = true;
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, activity.getString(R.string.prompt_dl_other_equipment_login_title), activity.getString(R.string.prompt_dl_other_equipment_login_msg), new CompanyRelogonHandler(this));
        } else {
            Toast.makeText(activity, obj.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
