/*
 * Handles a further page requested by EvaluationPagingCallback. Results are appended to the
 * evaluations, and MSG_LOAD_MORE tells the activity's handler to refresh the list.
 */
package com.drasabex.app.activities;

import com.drasabex.app.api.ApiClient;

import java.util.List;

class EvaluationMoreCallback implements ApiClient.ResultCallback {

    final EvaluationPagingCallback callback;

    EvaluationMoreCallback(EvaluationPagingCallback evaluationPagingCallback) {
        this.callback = evaluationPagingCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        if (this.callback.activity.loadingDialog.isShowing()) {
            this.callback.activity.loadingDialog.dismiss();
        }
        List list = (List) obj;
        this.callback.activity.evaluations.addAll(list);
        this.callback.activity.handler.sendEmptyMessage(EvaluationActivity.MSG_LOAD_MORE);
    }

    public void onFailure(Object obj) {
        // Setting canLoadMore back to true lets another load-more attempt start after a failed
        // one.
        this.callback.activity.canLoadMore = true;
        this.callback.activity.listView.stopLoadMore();
        if (this.callback.activity.loadingDialog.isShowing()) {
            this.callback.activity.loadingDialog.dismiss();
        }
    }
}
