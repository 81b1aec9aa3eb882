/*
 * Handles the first page of evaluations. It closes the loading dialog, replaces the list with the
 * result, decides whether pull-to-load-more is allowed and messages the activity's handler to
 * refresh the view. A failure stops refreshing and closes the dialog.
 */
package com.drasabex.app.activities;

import com.drasabex.app.api.ApiClient;

import java.util.List;

class EvaluationLoadCallback implements ApiClient.ResultCallback {
    final EvaluationActivity activity;

    EvaluationLoadCallback(EvaluationActivity evaluationActivity) {
        this.activity = evaluationActivity;
    }

    @Override
    public void onSuccess(Object obj) {
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
        // A null result keeps the evaluations loaded before, and they still count in the check
        // below.
        if (obj != null) {
            List list = (List) obj;
            this.activity.evaluations.clear();
            this.activity.evaluations.addAll(list);
        }
        // Pull-to-load-more stays on only while fewer than loadCount evaluations are loaded, for
        // example 10 of 25.
        if (this.activity.loadCount > this.activity.evaluations.size()) {
            this.activity.listView.setPullLoadEnable(true);
        } else {
            this.activity.listView.setPullLoadEnable(false);
        }
        // The list refresh and the canLoadMore reset happen in the handler, for MSG_LOAD_FIRST.
        this.activity.handler.sendEmptyMessage(EvaluationActivity.MSG_LOAD_FIRST);
    }

    @Override
    public void onFailure(Object obj) {
        this.activity.stopRefreshing();
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
