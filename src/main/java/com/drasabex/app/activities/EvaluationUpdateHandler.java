/*
 * Updates the evaluation screen according to the message code. MSG_REFRESH_UI redraws the counts
 * and the good rate. MSG_LOAD_FIRST and MSG_LOAD_MORE refresh the list after a page arrives. Any
 * other code does nothing.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.R;

class EvaluationUpdateHandler extends Handler {
    final EvaluationActivity activity;

    EvaluationUpdateHandler(EvaluationActivity evaluationActivity) {
        this.activity = evaluationActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == EvaluationActivity.MSG_REFRESH_UI) {
            int percentage;
            this.activity.evaluationCountText.setText(this.activity.orderCount + "");
            // totalCount is recomputed here from the three counts, so it matches them when the
            // rate is drawn.
            this.activity.totalCount = (this.activity.goodCount + this.activity.middleCount) + this.activity.badCount;
            // The rate is truncated, not rounded: 15 good, 3 middle and 2 bad give 15 / 20 * 100 =
            // 75. With no evaluations, 0 / 0 is NaN in double arithmetic, and the int cast turns
            // it into 0.
            percentage = (int) ((double) this.activity.goodCount / this.activity.totalCount * 100.0d);
            // Below 10 evaluations the text reads "0%", but setGrade still receives the
            // computed value, for example 77.
            if (this.activity.totalCount < 10) {
                this.activity.rateText.setText("0%");
            } else {
                this.activity.rateText.setText(percentage + "%");
            }
            this.activity.allCountView.setText(this.activity.getString(R.string.view_tv_all_evaluates) + this.activity.totalCount);
            this.activity.goodCountView.setText(this.activity.getString(R.string.view_tv_good_evaluates) + this.activity.goodCount);
            this.activity.middleCountView.setText(this.activity.getString(R.string.view_tv_mid_evaluates) + this.activity.middleCount);
            this.activity.badCountView.setText(this.activity.getString(R.string.view_tv_bad_evaluates) + this.activity.badCount);
            this.activity.setGrade(percentage);
        } else if (msg.what == EvaluationActivity.MSG_LOAD_FIRST) {
            // Both list messages set canLoadMore back to true. A first load stops pull-to-refresh,
            // and a further page stops the load-more footer.
            this.activity.canLoadMore = true;
            this.activity.stopRefreshing();
            this.activity.adapter.notifyDataSetChanged();
        } else if (msg.what == EvaluationActivity.MSG_LOAD_MORE) {
            this.activity.canLoadMore = true;
            this.activity.listView.stopLoadMore();
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
