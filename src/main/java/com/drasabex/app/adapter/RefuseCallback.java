/*
 * Receives the server's answer to the refuse request from RefuseHandler. Success and failure do
 * the same local work: delete the company by its local id through the dao, remove it from the
 * adapter's list and redraw. Only the toast differs, showing either the success message or the
 * error's text.
 */
package com.drasabex.app.adapter;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;

class RefuseCallback implements ApiClient.ResultCallback {
    final RefuseHandler handler;

    RefuseCallback(RefuseHandler handler){
            this.handler=handler;
    }

    @Override
    public void onSuccess(Object result) {

        // Deletes by getId, the local key, while the request itself was sent with getCompanyId.
        handler.listener.adapter.dao.delete(handler.listener.company.getId());
        handler.listener.adapter.companies.remove(handler.listener.company);
        handler.listener.adapter.notifyDataSetChanged();
        Toast.makeText(handler.listener.adapter.context, R.string.prompt_refused_company_success, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailure(Object error) {
        handler.listener.adapter.dao.delete(handler.listener.company.getId());
        handler.listener.adapter.companies.remove(handler.listener.company);
        handler.listener.adapter.notifyDataSetChanged();
        Toast.makeText(handler.listener.adapter.context, error.toString(), Toast.LENGTH_SHORT).show();

    }
}
