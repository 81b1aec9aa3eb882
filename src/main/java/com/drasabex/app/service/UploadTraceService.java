/*
 * An Android service that runs a TraceUploadTask on a Timer, at once and then every 3 minutes, and
 * keeps running, DAOs, a trace list, username and a TraceUploadHandler as shared fields.
 * onStartCommand fills each field only if it is unset, so repeated starts reuse them and never
 * schedule a second timer. username is the exception and is refreshed from the current user on
 * every start. onDestroy clears running and cancels the timer.
 */
package com.drasabex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.LogEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadTraceService extends Service {
    public static boolean running = false;
    GenericDao<DriverTrace> traceDao;
    GenericDao<LogEntity> logDao;
    List<DriverTrace> traces;
    String username;
    Handler handler;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        if (this.traceDao == null) {
            this.traceDao = DaoFactory.getDriverTraceDao(getApplicationContext());
        }
        if (this.logDao == null) {
            this.logDao = DaoFactory.getLogDao(getApplicationContext());
        }
        if (this.traces == null) {
            this.traces = new ArrayList();
        }
        // With no user logged in, username keeps its previous value, which is null on a first
        // start.
        if (ZZQSApplication.getInstance().getUser() != null) {
            this.username = ZZQSApplication.getInstance().getUser().getUsername();
        }
        if (this.handler == null) {
            this.handler = new TraceUploadHandler(this);
        }
        if (this.timerTask == null) {
            this.timerTask = new TraceUploadTask(this);
        }
        if (this.timer == null) {
            this.timer = new Timer();
            // Upload traces every 3 minutes
            this.timer.schedule(this.timerTask, 0, 180000);
        }
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // cancel stops all future runs of the task; a run already in progress is allowed to
        // finish.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }
}
