/*
 * Sends the accept request for the listener's company when it receives message 100, the only code
 * it acts on. The AcceptCallback it builds keeps this handler so it can reach the listener.
 */
package com.drasabex.app.adapter;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.api.ApiClient;

class AcceptHandler extends Handler{
    final AcceptClickListener listener;
    AcceptHandler(AcceptClickListener listener){
        this.listener=listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) {
            ApiClient.getInstance(listener.adapter.context).acceptCompany(listener.company.getCompanyId(), new AcceptCallback(this));
        }
    }
}
