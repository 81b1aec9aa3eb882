/*
 * Receives the server's answer to the accept request that AcceptHandler sends, and reaches the
 * adapter, company and row holder through handler.listener. On success the company gets status 2
 * in memory and in the local company table, the row shows its accepted text with both buttons
 * hidden, and a success toast appears. On failure the company is removed from the list and from
 * the table, the list redraws, and the error's text is shown as a toast.
 */
package com.drasabex.app.adapter;

import android.view.View;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;

class AcceptCallback implements ApiClient.ResultCallback {
    final AcceptHandler handler;
    AcceptCallback(AcceptHandler handler){
            this.handler=handler;
    }

    @Override
    public void onSuccess(Object result) {

        handler.listener.company.setStatus(2);
        handler.listener.holder.acceptedText.setVisibility(View.VISIBLE);
        handler.listener.holder.acceptButton.setVisibility(View.GONE);
        handler.listener.holder.refuseButton.setVisibility(View.GONE);
        // The table stores the status as the string "2", which matches the int 2 set on the
        // company above.
        String sql="update company set status=? where company_id=?";
        Object[] values={"2",handler.listener.company.getCompanyId()};
        handler.listener.adapter.dao.execSql(sql,values);

        Toast.makeText(handler.listener.adapter.context, R.string.prompt_accept_company_success, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailure(Object error) {

        handler.listener.adapter.companies.remove(handler.listener.company);
        String deleteSql ="delete from company where company_id=?";
        handler.listener.adapter.dao.execSql(deleteSql,new Object[]{handler.listener.company.getCompanyId()});
        handler.listener.adapter.notifyDataSetChanged();
        Toast.makeText(handler.listener.adapter.context, error.toString(), Toast.LENGTH_SHORT).show();

    }
}
