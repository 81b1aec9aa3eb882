/*
 * Records the event's file paths in the EventFile table on the caller's thread, starts
 * FileUploadThread, calls onLocalDone, and then posts the submit request to the main looper. The
 * server's per-order answer then updates the order_event and order rows. Because the singleton
 * keeps only the application context, no activity is held by it.
 */
package com.drasabex.app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.service.FileUploadThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Sends one event for a batch of orders: the event's files that are not stored yet (photos,
 * bills, other photos and the voice note) are stored for the upload thread, which uploads them
 * under their paths, and the event goes to the server for every order. The orders that took it
 * are then moved one step and their open events of that kind marked sent. It may be called from
 * any thread.
 */
public class UploadManager {
    /**
     * Created on first use and reused for every later call.
     */
    private static UploadManager instance;
    private final Context context;

    private UploadManager(Context context) {
        // Only the application context is kept, so the singleton outlives any activity without
        // holding one.
        this.context = context.getApplicationContext();
    }

    public static UploadManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    public void upload(List<String> orderNumbers, final List<String> orderIds, final OrderEvent event, String recordPath,
                       List<String> photos, List<String> bills, List<String> others, final UploadListener listener) {
        GenericDao<EventFile> fileDao = DaoFactory.getEventFileDao(context);
        // molds lines up with lists by index: photos get 1, bills 2 and others 4; the voice note
        // gets 3 below.
        int[] molds = {1, 2, 4};
        List<List<String>> lists = Arrays.asList(photos, bills, others);
        for (int i = 0; i < lists.size(); i++) {
            // A null list is treated as empty instead of failing the loop.
            for (String path : lists.get(i) == null ? new ArrayList<String>() : lists.get(i)) {
                store(fileDao, event, path, molds[i]);
            }
        }
        // The recording is stored only if the path is non-null and the file exists on the device.
        if (recordPath != null && new File(recordPath).exists()) {
            store(fileDao, event, recordPath, 3);
        }
        // The upload thread is started only after every new file row has been inserted.
        FileUploadThread.startOnce(context);
        // onLocalDone fires before the request is even posted, so it reports local completion
        // only.
        listener.onLocalDone(System.currentTimeMillis());
        // Requests are made from the main thread, whatever thread the caller is on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance(context).submitBatchOrderEvent(null, event, recordPath, orderIds, event.getRemark(),
                        new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The map is keyed by order id; the value "true" means the server
                                // took the event for that order.
                                HashMap<String, String> results = (HashMap<String, String>) result;
                                GenericDao<OrderEvent> eventDao = DaoFactory.getOrderEventDao(context);
                                GenericDao<Order> orderDao = DaoFactory.getOrderDao(context);
                                for (String orderId : orderIds) {
                                    // Example: with results {A:"true", B:"order_not_exist"}, A's
                                    // events are marked sent and A moves one step, B is left
                                    // alone, and because of B the listener then gets
                                    // onFinish(true).
                                    if ("true".equals(results.get(orderId))) {
                                        // Every status-0 event of this mold for the order is set
                                        // to 1, not only this event; rows already at 1 are
                                        // untouched.
                                        eventDao.execSql("update order_event set status=1 where order_id=? and mold=? and status=0",
                                                new Object[]{orderId, event.getMold()});
                                        // All rows matching the order id are moved one step and
                                        // saved; if there are none, nothing happens.
                                        for (Order order : orderDao.query(null, "order_id=?", new String[]{orderId}, null, null, null, null)) {
                                            order.moveOneStep(event.getMold(), event.getEventTime());
                                            orderDao.update(order);
                                        }
                                    }
                                }
                                // Any single order_not_exist outcome reports cancelled, even when
                                // other orders in the batch succeeded.
                                if (results.containsValue("order_not_exist")) {
                                    listener.onFinish(true);
                                } else {
                                    listener.onOnlineUpdateSucceed();
                                }
                            }

                            @Override
                            public void onFailure(Object result) {
                                // On failure, no event or order row is changed, but the file rows
                                // stored earlier stay for the upload thread.
                                listener.onFinish(false);
                            }
                        });
            }
        });
    }

    /**
     * A path that already has a row is skipped, so repeating an upload with the same photo keeps
     * one row, still tied to the event it was first stored for.
     */
    private static void store(GenericDao<EventFile> fileDao, OrderEvent event, String path, int mold) {
        if (fileDao.query(null, "file_path=?", new String[]{path}, null, null, null, null).isEmpty()) {
            EventFile file = new EventFile();
            file.setOrderId(event.getOrderId());
            file.setEventId(event.getId());
            file.setPath(path);
            file.setMold(mold);
            file.setUploadStatus(99);
            fileDao.insert(file);
        }
    }
}
