/*
 * Sends the refuse request for the listener's company when it receives message 100, and ignores
 * any other code. The RefuseCallback it creates reaches the adapter and company through this
 * handler.
 */
package com.drasabex.app.adapter;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.api.ApiClient;

class RefuseHandler extends Handler{
    final RefuseClickListener listener;
    RefuseHandler(RefuseClickListener listener){
        this.listener=listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) {
            ApiClient.getInstance(listener.adapter.context).refuseCompany(listener.company.getCompanyId(), new RefuseCallback(this));
        }
    }
}
