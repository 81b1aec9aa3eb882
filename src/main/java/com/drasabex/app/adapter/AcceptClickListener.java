/*
 * Opens a confirm dialog when a pending company's accept button is tapped, and passes it an
 * AcceptHandler that holds this listener. The handler and its callback later read the adapter,
 * company and row holder from these three final fields.
 */
package com.drasabex.app.adapter;

import android.view.View;

import com.drasabex.app.R;
import com.drasabex.app.entity.Company;
import com.drasabex.app.widgets.DialogUtils;

class AcceptClickListener implements View.OnClickListener {
    final CompanyAdapter adapter;
    final  Company company;
    final  CompanyAdapter.CompanyViewHolder holder;

    AcceptClickListener(CompanyAdapter adapter,final Company company,final CompanyAdapter.CompanyViewHolder holder){
        this.adapter=adapter;
        this.company=company;
        this.holder=holder;
    }
    @Override
    public void onClick(View v) {
        DialogUtils.showDialog(adapter.context, 3, adapter.context.getString(R.string.prompt_dl_title_1), adapter.context.getString(R.string.prompt_dl_confirm_accept), new AcceptHandler(this));

    }
}
