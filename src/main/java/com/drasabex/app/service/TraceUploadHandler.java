/*
 * Runs on the main looper each time TraceUploadTask fires. service.traces also marks a request in
 * flight. A round starts only when the list is empty and a username is set; it loads up to 100 of
 * the oldest trace rows, and the callbacks below empty the list again. Flow log rows go up in a
 * separate request of up to 100 rows, which are deleted on success. The outcome of each trace
 * upload is itself written to the log table.
 */
package com.drasabex.app.service;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the stored traces of the driver, and the flow log rows; the server taking them removes
 * them, a failure keeps them for the next round.
 */
class TraceUploadHandler extends Handler implements ApiClient.ResultCallback {
    final UploadTraceService service;

    TraceUploadHandler(UploadTraceService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (service.traces.isEmpty() && service.username != null) {
            // Ordered by _id with limit "100": the oldest hundred traces, the rest wait for later
            // ticks.
            service.traces.addAll(service.traceDao.query(null, null, null, null, null, "_id", "100"));
            if (!service.traces.isEmpty()) {
                ApiClient.getInstance(service).uploadList(service.username, service.traces, this);
            }
            // Final so the anonymous callback deletes exactly these rows, not rows inserted while
            // the request runs.
            final List<LogEntity> logs = service.logDao.query(null, null, null, null, null, "_id", "100");
            if (!logs.isEmpty()) {
                // A copy of the list is sent, so the request and the later delete work on separate
                // lists.
                ApiClient.getInstance(service).uploadFlowEvents(new ArrayList<LogEntity>(logs), new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        service.logDao.delete(logs);
                    }

                    @Override
                    public void onFailure(Object result) {
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Deletes exactly the rows that were sent; the count is logged before clear, which would
        // make it 0.
        service.traceDao.delete(service.traces);
        log("流程事件", "上传了" + service.traces.size() + "条轨迹");
        service.traces.clear();
    }

    @Override
    public void onFailure(Object result) {
        log("错误事件", "轨迹上传失败：" + result);
        // Clearing without deleting keeps the rows in the table, so the next round loads and sends
        // them again.
        service.traces.clear();
    }

    private void log(String type, String content) {
        LogEntity log = new LogEntity();
        log.setType(type);
        log.setContent(content);
        log.setTime(System.currentTimeMillis());
        service.logDao.insert(log);
    }
}
