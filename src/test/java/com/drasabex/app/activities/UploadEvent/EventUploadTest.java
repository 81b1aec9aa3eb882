/*
 * Drives the upload-event screens end to end in Robolectric. Each test opens a screen with order
 * and event-kind extras, adds photos, voice or a remark, then submits or backs out. It then checks
 * the local database rows and the JSON that the rule's server received. Saving, submitting and
 * uploading run off the main thread, so the tests poll with StandIns.await instead of asserting
 * right after a click.
 */
package com.drasabex.app.activities.UploadEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.activities.MainActivity;
import com.drasabex.app.activities.OrderCompleteActivity;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.service.LocationService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * The application context, used to reach the same DAOs the screens write through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storeOrders() {
        // Stores the orders the screens load by order_id. The tests depend on their differing
        // statuses: a pickupSign on o1 goes through, while one on o2 is refused.
        StandIns.storeOrders("unPickupSigned", "unPickuped", "unDeliverySigned", "unDeliveried");
        DriverTrace trace = new DriverTrace();
        trace.setLatitude(31.2);
        trace.setLongitude(121.5);
        trace.setAddress("上海市浦东新区张江路");
        trace.setTime("2016-05-01 09:30:00");
        // Every screen takes its event position and address from this shared static. The first
        // test checks the address is copied onto the stored event, and the last test clears it to
        // reach the no-location path.
        LocationService.lastTrace = trace;
    }

    /**
     * Builds the screen as the order list would. order_id and mold are always set, and order_ids
     * only when batch ids are given, so single screens never see an empty batch list. setup() runs
     * create, start and resume before the screen is returned.
     */
    private static <T extends Activity> T open(Class<T> type, String orderId, String mold, String... batch) {
        Intent intent = new Intent().putExtra("order_id", orderId).putExtra("mold", mold);
        if (batch.length > 0) {
            intent.putStringArrayListExtra("order_ids", new ArrayList<>(Arrays.asList(batch)));
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes a photo as the camera would: a JPEG into the file the screen asked for.
     */
    private static void takePhoto(BaseUploadEventActivity screen, int requestCode) throws Exception {
        screen.isAddingAttachment = true;
        screen.startAttachmentPicker(requestCode);
        // The picker must have asked for the camera. getNextStartedActivity also removes it, so
        // later checks of started activities see only what comes after.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file the screen named, not into the result, so photoFile is
        // filled here with a 40x30 JPEG at quality 90.
        try (FileOutputStream out = new FileOutputStream(screen.photoFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int before = screen.eventFiles.size();
        // Result data is null, as with a camera given an output file, so the screen must read
        // photoFile itself.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo joins eventFiles asynchronously, so this waits for exactly one more entry,
        // then idles the main looper so posted UI work catches up.
        StandIns.await(() -> screen.eventFiles.size() == before + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<OrderEvent> events(String orderId, String mold) {
        // A fresh database read on each call, so it sees whatever the screen has saved so far.
        return DaoFactory.getOrderEventDao(app).query(null, "order_id=? and mold=?", new String[]{orderId, mold}, null, null, null, null);
    }

    private Order stored(String orderId) {
        // get(0) throws if the order is missing, which fails the test instead of yielding null.
        return DaoFactory.getOrderDao(app).query(null, "order_id=?", new String[]{orderId}, null, null, null, null).get(0);
    }

    @Test
    public void anEntranceWithAPhotoIsStoredSubmittedAndItsPhotoUploaded() throws Exception {
        SingleEntranceAndMidwayEventActivity screen = open(SingleEntranceAndMidwayEventActivity.class, "o1", "pickupSign");
        // Request code 10 here; the pickup test uses 20, which yields file type 5 and sets
        // toggleOn.
        takePhoto(screen, 10);
        ((EditText) screen.findViewById(R.id.et_send_message)).setText("已到达仓库");
        screen.findViewById(R.id.submit).performClick();
        // The screen finishes only after the event is stored and submitted, so the checks below
        // run after both.
        StandIns.await(screen::isFinishing);

        OrderEvent event = events("o1", "pickupSign").get(0);
        assertEquals(1, events("o1", "pickupSign").size());
        // Status 1 marks an event the server accepted; a refused one stays at 0, as the next test
        // shows.
        assertEquals(1, event.getStatus());
        assertEquals("上海市浦东新区张江路", event.getAddress());
        assertEquals("unPickuped", stored("o1").getStatus());
        // The rule's server keeps the request body; events[0] is the one event this screen sent.
        JSONArray submitted = standIns.server.data().getJSONArray("events");
        assertEquals("已到达仓库", submitted.getJSONObject(0).getString("remark"));

        // The photo row refers to its event by the id as text. It is uploaded after the screen
        // closes, hence the waits below.
        EventFile photo = DaoFactory.getEventFileDao(app).query(null, "event_id=?", new String[]{"" + event.getId()}, null, null, null, null).get(0);
        StandIns.await(() -> standIns.uploads.file(photo.getPath()) != null);
        // upload_status 100 is the value awaited for a finished file here and in the upload thread
        // test.
        StandIns.await(() -> DaoFactory.getEventFileDao(app).query(null, "upload_status=?", new String[]{"100"}, null, null, null, null).size() == 1);
    }

    @Test
    public void aMidwayRemarkIsOneEventAndAStaleStatusIsReported() {
        SingleEntranceAndMidwayEventActivity midway = open(SingleEntranceAndMidwayEventActivity.class, "o2", "halfway");
        ((EditText) midway.findViewById(R.id.et_send_message)).setText("路上堵车");
        midway.findViewById(R.id.submit).performClick();
        StandIns.await(midway::isFinishing);
        // A remark without attachments still makes exactly one event row.
        assertEquals(1, events("o2", "halfway").size());
        assertEquals(1, events("o2", "halfway").get(0).getStatus());

        SingleEntranceAndMidwayEventActivity again = open(SingleEntranceAndMidwayEventActivity.class, "o2", "pickupSign");
        // No remark is entered, so the refusal comes from the order's status, not from the form.
        again.findViewById(R.id.submit).performClick();
        // The refusal arrives asynchronously as a toast, so this polls until the latest toast is
        // the operating-order prompt.
        StandIns.await(() -> again.getString(R.string.prompt_operating_order).equals(ShadowToast.getTextOfLatestToast()));
        // The refused event is still kept locally, with status 0.
        assertEquals(0, events("o2", "pickupSign").get(0).getStatus());
    }

    @Test
    public void aPickupTakesAVoiceNoteAndADeliveryEndsOnTheCompletedScreen() throws Exception {
        SinglePickAndDeliveryEventActivity pickup = open(SinglePickAndDeliveryEventActivity.class, "o2", "pickup");
        View record = pickup.findViewById(R.id.btn_rcd);
        long now = SystemClock.uptimeMillis();
        // Pressed at (10,10) and released two seconds later at y -50, above the button, which
        // cancels the recording and leaves no voice file.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, -50, 0));
        assertEquals(null, pickup.voiceFile);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Released where it was pressed after 2000 ms, so the recording is kept as an attachment
        // of mold 3.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(3, pickup.voiceFile.getMold());
        // Robolectric's media player plays only sources registered with it. This one is a 1000 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pickup.voiceFile.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        pickup.findViewById(R.id.play_sound).performClick();
        StandIns.idleFor(100);
        // At 100 ms into the 1000 ms clip, playback has not ended and playState reads 2.
        assertEquals(2, pickup.playState);

        // Request code 20 gives a photo of type 5 and switches toggleOn on, which is later sent as
        // damaged.
        takePhoto(pickup, 20);
        assertEquals(5, pickup.eventFiles.get(0).getType());
        assertTrue(pickup.toggleOn);
        ((EditText) pickup.findViewById(R.id.et_send_message)).setText("外箱破损");
        // Leaving by the back button saves the unsent event as a draft instead of submitting it.
        pickup.findViewById(R.id.head_back).performClick();
        StandIns.await(pickup::isFinishing);
        assertEquals(pickup.getString(R.string.prompt_saved_data), ShadowToast.getTextOfLatestToast());

        // Opening the same order and kind again restores the draft's remark and toggle.
        SinglePickAndDeliveryEventActivity resumed = open(SinglePickAndDeliveryEventActivity.class, "o2", "pickup");
        assertEquals("外箱破损", ((EditText) resumed.findViewById(R.id.et_send_message)).getText().toString());
        assertTrue(resumed.toggleOn);
        resumed.findViewById(R.id.submit).performClick();
        StandIns.await(resumed::isFinishing);
        assertEquals("unDeliverySigned", stored("o2").getStatus());
        // The restored toggle went to the server as damaged=true, together with the restored
        // remark.
        assertTrue(standIns.server.data().getJSONArray("events").getJSONObject(0).getBoolean("damaged"));
        assertEquals("外箱破损", standIns.server.data().getJSONArray("events").getJSONObject(0).getString("remark"));

        // Built first so the order list exists while the delivery screen finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SinglePickAndDeliveryEventActivity delivery = open(SinglePickAndDeliveryEventActivity.class, "o5", "delivery");
        delivery.findViewById(R.id.submit).performClick();
        // Starting OrderCompleteActivity happens only after the asynchronous submit, so this polls
        // for it.
        StandIns.await(() -> shadowOf(delivery).peekNextStartedActivity() != null);
        Intent complete = shadowOf(delivery).getNextStartedActivity();
        assertEquals(OrderCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("completed", stored("o5").getStatus());
        // the completion screen's way back is the order list
        assertTrue(delivery.isFinishing() && !main.isFinishing());
    }

    @Test
    public void aBatchEventGoesToEveryOrderAndReportsTheOnesThatFailed() throws Exception {
        // Batch screen for o2 and o3, with o2 also given as the single order_id.
        BatchPickAndDeliveryEventActivity batch = open(BatchPickAndDeliveryEventActivity.class, "o2", "pickup", "o2", "o3");
        takePhoto(batch, 10);
        takePhoto(batch, 10);
        // Kept so the delete can be checked against the file on disk.
        String first = batch.eventFiles.get(0).getPath();
        GridView grid = (GridView) batch.findViewById(R.id.photos);
        // The grid lays out its children only when the looper runs; before that, getChildAt(0) is
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping a photo opens a dialog whose negative button removes it from the list and
        // deletes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, batch.eventFiles.size());
        assertTrue(!new File(first).exists());
        // saved with back, the other order's event keeps the remark too
        ((EditText) batch.findViewById(R.id.et_send_message)).setText("少一箱");
        batch.findViewById(R.id.head_back).performClick();
        StandIns.await(batch::isFinishing);
        assertEquals("少一箱", events("o3", "pickup").get(0).getRemark());
        BatchPickAndDeliveryEventActivity saved = open(BatchPickAndDeliveryEventActivity.class, "o2", "pickup", "o2", "o3");
        // The reopened screen loads its saved draft asynchronously; idling 200 ms lets the draft
        // arrive before submit.
        StandIns.idleFor(200);
        saved.findViewById(R.id.submit).performClick();
        // o3 is awaited, and o2 must have changed by then too.
        StandIns.await(() -> "unDeliverySigned".equals(stored("o3").getStatus()));
        assertEquals("unDeliverySigned", stored("o2").getStatus());
        assertEquals(1, events("o3", "pickup").get(0).getStatus());
        // o3's event keeps only the photo that survived the delete.
        assertEquals(1, DaoFactory.getEventFileDao(app).query(null, "event_id=?", new String[]{"" + events("o3", "pickup").get(0).getId()}, null, null, null, null).size());

        // Index 3 of the server's orders is the fourth order, whose serial YD20160004 the failure
        // dialog must name. Its status is changed only on the server, spelled "invaild" as the
        // code uses it.
        standIns.server.data().getJSONArray("orders").getJSONObject(3).put("status", "invaild");
        BatchEntranceAndMidwayEventActivity entrance = open(BatchEntranceAndMidwayEventActivity.class, "o2", "halfway", "o2", "o4");
        entrance.findViewById(R.id.submit).performClick();
        // Submitting shows a ProgressDialog, and the result dialog replaces it, so this waits
        // until the latest dialog is something else.
        StandIns.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("YD20160004"));
        // The server's status for the failed order is written back locally.
        assertEquals("invaild", stored("o4").getStatus());
    }

    @Test
    public void theLocationServiceKeepsEachFixAndAMissingFixIsSaid() {
        LocationService.lastTrace = null;
        SingleEntranceAndMidwayEventActivity unlocated = open(SingleEntranceAndMidwayEventActivity.class, "o2", "halfway");
        unlocated.findViewById(R.id.submit).performClick();
        // Checked without waiting, so the missing location stops the submit before any background
        // work.
        assertEquals(unlocated.getString(R.string.prompt_unable_get_location_1), ShadowToast.getTextOfLatestToast());

        // Starting the service registers it with the LocationManager, whose shadow then delivers
        // simulated fixes.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.24);
        fix.setLongitude(121.49);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix is handled asynchronously; lastTrace is set only once it has been converted.
        StandIns.await(() -> LocationService.lastTrace != null);
        assertEquals(121.49, LocationService.lastTrace.getLongitude(), 1e-9);
        // Each fix is also stored as one DriverTrace row.
        assertEquals(1, DaoFactory.getDriverTraceDao(app).query(null, null, null, null, null, null, null).size());
    }
}
