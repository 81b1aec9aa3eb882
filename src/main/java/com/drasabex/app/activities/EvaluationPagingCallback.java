package com.drasabex.app.activities;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.Evaluation;

class EvaluationPagingCallback implements ApiClient.ResultCallback {
    final EvaluationActivity activity;

    EvaluationPagingCallback(EvaluationActivity evaluationActivity) {
        this.activity = evaluationActivity;
    }

    /*
    Applies the counts, then requests the next page after the last loaded evaluation
     */
    @Override
    public void onSuccess(Object obj) {
        if (obj != null) {
            this.activity.parseStatistics(obj);
        }
        // The next 10 are keyed on the create time of the last loaded evaluation; with none loaded
        // yet, the newest come. This request runs even when the counts are null.
        ApiClient.getInstance(this.activity.getApplicationContext()).getEvaluations(10, this.activity.evaluations.isEmpty() ? null : ((Evaluation) this.activity.evaluations.get(this.activity.evaluations.size() - 1)).getCreateTime(), this.activity.currentTab, new EvaluationMoreCallback(this));
    }

    @Override
    public void onFailure(Object obj) {
        this.activity.canLoadMore = true;
        this.activity.listView.stopLoadMore();
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
