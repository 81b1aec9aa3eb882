/*
 * Opens a confirm dialog when a company's refuse button is tapped, and passes it a RefuseHandler
 * that holds this listener. No view holder is kept, because the callbacks remove the row instead
 * of changing it.
 */
package com.drasabex.app.adapter;

import android.view.View;

import com.drasabex.app.R;
import com.drasabex.app.entity.Company;
import com.drasabex.app.widgets.DialogUtils;

class RefuseClickListener implements View.OnClickListener {
    final CompanyAdapter adapter;
    final  Company company;
    RefuseClickListener(CompanyAdapter adapter,final Company company){
        this.adapter=adapter;
        this.company=company;
    }
    @Override
    public void onClick(View v) {
        DialogUtils.showDialog(adapter.context, 3, adapter.context.getString(R.string.prompt_dl_title_1), adapter.context.getString(R.string.prompt_dl_confirm_refused), new RefuseHandler(this));
    }
}
