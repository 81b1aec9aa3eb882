/*
 * Starts the upload thread and hands it a record whose file does not exist on disk. It checks that
 * the thread posts back to the main looper within five seconds, and that the record still reaches
 * upload_status 100.
 */
package com.drasabex.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drasabex.app.StandIns;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.EventFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUploadThreadTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void aPhotoDeletedBeforeItsPutIsDroppedWithoutHoldingUpTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileUploadThread thread = FileUploadThread.getInstance(app);
        FileUploadThread.startOnce(app);
        // The handler is set once the thread runs; before that, uploads cannot be queued.
        StandIns.await(() -> thread.handler != null);
        Thread.sleep(500);
        EventFile photo = new EventFile();
        photo.setPath(new File(AppConfig.imageDir, "deleted.jpg").getPath());
        photo.setFileKey(photo.getPath());
        // Starts at 99, so reaching 100 later shows the thread updated this row.
        photo.setUploadStatus(99);
        DaoFactory.getEventFileDao(app).insert(photo);

        long start = System.currentTimeMillis();
        thread.uploadToQiniu(photo, "token", new File(photo.getPath()));
        // Spins until the upload posts work to the main looper. The 5 s cap makes a thread that
        // never posts fail the assert instead of hanging.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(10);
        }
        // Runs that posted task on the main looper.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(System.currentTimeMillis() - start < 5000);
        StandIns.idleFor(5000);
        StandIns.await(() -> DaoFactory.getEventFileDao(app).query(null, "upload_status=?", new String[]{"100"}, null, null, null, null).size() == 1);
    }
}
