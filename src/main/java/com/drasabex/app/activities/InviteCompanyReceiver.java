/*
 * Listens for broadcasts with action new_invite_company. It puts the Company carried in the
 * company extra at the top of the activity's list, then refreshes the adapter so the new entry
 * shows first.
 */
package com.drasabex.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasabex.app.entity.Company;

/**
 * 邀请公司广播接收监听
 */
class InviteCompanyReceiver extends BroadcastReceiver {
    final CompaniesActivity activity;

    InviteCompanyReceiver(CompaniesActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("new_invite_company")) {
            Company company = (Company) intent.getParcelableExtra("company");
            // The adapter only redraws after notifyDataSetChanged, so that call must follow the
            // insert at index 0.
            activity.companies.add(0, company);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
