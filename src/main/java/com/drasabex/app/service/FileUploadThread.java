/*
 * Runs one background looper thread that uploads EventFile records to Qiniu storage. run logs its
 * start, creates the DAOs, upload manager and ApiClient, prepares a Looper, and queues what=1 to a
 * FileUploadHandler. fetchTokenAndUpload requests a token, through getUploadToken when a scope is
 * given and prepareUpload when not. The token callback passes it to uploadToQiniu, whose
 * completion handler sends what=1 again. handler, logDao and eventFileDao are package-visible so
 * those callbacks can use them, and they are set only once run starts.
 */
package com.drasabex.app.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qiniu.android.storage.UploadManager;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.LogEntity;

import java.io.File;
import java.util.List;

public class FileUploadThread extends Thread {
    private static FileUploadThread instance;
    private Context context;
    private UploadManager uploadManager;
    private ApiClient apiClient;
    List<EventFile> eventFiles;
    Handler handler;
    GenericDao<EventFile> eventFileDao;
    GenericDao<LogEntity> logDao;

    private FileUploadThread(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates a single instance; the first caller's context is kept and later contexts are
     * ignored.
     */
    public static FileUploadThread getInstance(Context context) {
        if (instance == null) {
            instance = new FileUploadThread(context);
        }
        return instance;
    }

    /**
     * Starts the shared thread the first time; later calls find it started.
     */
    public static synchronized void startOnce(Context context) {
        FileUploadThread thread = getInstance(context);
        // A Thread can be started once only; checking State.NEW avoids IllegalThreadStateException
        // on repeat calls.
        if (thread.getState() == State.NEW) {
            thread.start();
        }
    }

    @Override
    public void run() {
        this.logDao = DaoFactory.getLogDao(this.context);
        LogEntity logEntity = new LogEntity();
        logEntity.setType("流程事件");
        logEntity.setContent("文件上传线程开始运行");
        logEntity.setTime(System.currentTimeMillis());
        this.logDao.insert(logEntity);
        this.uploadManager = ApiClient.newUploadManager();
        this.eventFileDao = DaoFactory.getEventFileDao(this.context);
        this.apiClient = ApiClient.getInstance(this.context);
        // prepare must come before creating the handler so it binds to this thread's queue; the
        // first message waits there until loop runs, which blocks for the thread's life.
        Looper.prepare();
        this.handler = new FileUploadHandler(this);
        Message message = this.handler.obtainMessage();
        message.what = 1;
        message.sendToTarget();
        Looper.loop();
    }

    void fetchTokenAndUpload(String scope, EventFile eventFile, File file) {
        // A null scope goes through prepareUpload; both callbacks keep the scope, so a retry takes
        // the same route.
        if (scope != null) {
            this.apiClient.getUploadToken(scope, new UploadTokenCallback(this, eventFile, file, scope));
        } else {
            this.apiClient.prepareUpload(new UnscopedUploadTokenCallback(this, eventFile, file, scope));
        }
    }

    void uploadToQiniu(EventFile eventFile, String token, File file) {
        // The object key comes from the EventFile, and the final null means default upload
        // options.
        this.uploadManager.put(file, eventFile.getFileKey(), token, new UploadCompletionHandler(this, eventFile), null);
    }
}
