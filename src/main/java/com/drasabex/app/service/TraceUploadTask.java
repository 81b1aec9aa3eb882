/*
 * Only posts message 1 to the service's handler, so the Timer thread itself touches neither the
 * database nor the network.
 */
package com.drasabex.app.service;

import java.util.TimerTask;

/**
 * Runs on the service's timer and hands the upload to the main thread, where requests are made.
 */
class TraceUploadTask extends TimerTask {
    final UploadTraceService service;

    TraceUploadTask(UploadTraceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handler.sendEmptyMessage(1);
    }
}
