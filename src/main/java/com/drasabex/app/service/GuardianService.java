/*
 * Background service that writes a log record each time it is started, schedules a
 * GuardianTimerTask once per instance, and on destroy writes a warning record and cancels the
 * timer; the static running flag tells other code whether it is active.
 */
package com.drasabex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.LogEntity;

import java.util.Timer;
import java.util.TimerTask;

public class GuardianService extends Service {
    /**
     * Static, so it can be read without an instance; set true after scheduling and false in
     * onDestroy.
     */
    public static boolean running = false;
    private TimerTask timerTask;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    GenericDao<LogEntity> eventDao;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched once per instance, since onStartCommand can run many times.
        if (eventDao == null) {
            eventDao = DaoFactory.getLogDao(getApplicationContext());
        }
        LogEntity eventRecord = new LogEntity();
        eventRecord.setType("流程事件");
        eventRecord.setContent("保护服务启动");
        eventRecord.setTime(System.currentTimeMillis());
        // Every start request logs a record, repeats included.
        eventDao.insert(eventRecord);
        if (timerTask == null)
            timerTask = new GuardianTimerTask(this);
        // The null checks keep repeated starts from scheduling the task twice; with 1000 ms delay
        // and 10000 ms period it runs at about 1 s, 11 s and 21 s.
        if (timer == null) {
            timer = new Timer();
            // first run after 1 second, then every 10 seconds
            timer.schedule(timerTask, 1000, 10000);
        }
        running = true;
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        LogEntity eventRecord = new LogEntity();
        eventRecord.setType("警告事件");
        eventRecord.setContent("保护服务挂了");
        eventRecord.setTime(System.currentTimeMillis());
        eventDao.insert(eventRecord);
        running = false;
        if (timer != null) {
            // Stops later runs of the scheduled task.
            timer.cancel();
        }
        super.onDestroy();
    }
}
