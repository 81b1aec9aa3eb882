/*
 * Fills MainActivity's statistics from the server JSON. orderCount goes into pendingCount and the
 * count label. The good, general and bad evaluation counts give completedCount and a percentage
 * gradeScore, and updateGradeMedal then runs. A JSON error goes to handleDataError, and a failed
 * request shows the data-failed text.
 */
package com.drasabex.app.activities;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;

import org.json.JSONException;
import org.json.JSONObject;

class OrderStatsCallback implements ApiClient.ResultCallback {

    final MainActivity activity;

    OrderStatsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj != null) {
            JSONObject result = (JSONObject) obj;

            try {
                if (result.has("orderCount")) {
                    activity.pendingCount = result.getInt("orderCount");
                    activity.tv_count.setText("已完成 " + activity.pendingCount + " 单");
                }

                if (result.has("evaluationCount")) {
                    JSONObject evaluation = result.getJSONObject("evaluationCount");
                    int good = evaluation.getInt("good");
                    int general = evaluation.getInt("general");
                    int bad = evaluation.getInt("bad");
                    activity.completedCount = good + general + bad;
                    // gradeScore is the share of good ratings, truncated. Good 7, general 2, bad 1
                    // gives 7/10*100 = 70, and 2 good of 3 gives 66.6, which becomes 66.
                    activity.gradeScore = (int) ((double) good / activity.completedCount * 100);
                }

                // This runs even when neither key is present, in which case the previous values
                // are used.
                activity.updateGradeMedal();

            } catch (JSONException e) {
                e.printStackTrace();
                ZZQSApplication.getInstance().handleDataError();
            }
        }
    }

    @Override
    public void onFailure(Object obj) {
        activity.tv_count.setText(R.string.view_tv_get_data_failed);
    }
}
