/*
 * Receives the evaluation statistics. A non-null result is parsed into the activity's counts, and
 * then the evaluation list is loaded.
 */
package com.drasabex.app.activities;

import com.drasabex.app.api.ApiClient;

class EvaluationDataCallback implements ApiClient.ResultCallback {
    final EvaluationActivity activity;

    EvaluationDataCallback(EvaluationActivity evaluationActivity) {
        this.activity = evaluationActivity;
    }

    @Override
    public void onSuccess(Object obj) {
        // A null result does nothing, so the refresh indicator and loading dialog stay as they
        // were.
        if (obj != null) {
            this.activity.parseStatistics(obj);
            this.activity.loadEvaluations();
        }
    }

    @Override
    public void onFailure(Object obj) {
        this.activity.stopRefreshing();
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
