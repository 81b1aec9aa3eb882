/*
 * Drives the order operation, event upload and photo screens under Robolectric through whole
 * pickup and batch flows, checking the local store, the JSON held by standIns.server and the
 * screens' own fields after each step. Before each test, storeOrders adds a sign-required copy of
 * the first server order under LONG_ID, stores the orders locally, and sets a located trace and
 * mounted storage. Helpers play the outside apps' part: takePhoto writes a JPEG where the camera
 * intent asked and answers RESULT_OK, voiceNote registers a clip with ShadowMediaPlayer, and
 * clickOk confirms the latest dialog. Each test carries intents from one screen to the next by
 * hand with launch and receiveResult, so the order of these calls follows the screens' own
 * navigation.
 */
package com.drasabex.app.activities;

import static com.drasabex.app.activities.StartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.service.LocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldOperationScreensTest {
    /**
     * Order id of the copy made in storeOrders. Its pickup_sign_required is "true", so committing
     * an operation on it first leads to the pickupSign entrance event.
     */
    private static final String LONG_ID = "5733f0c2e4b0a1d2c3e4f501";
    /**
     * Its server field holds the JSON that storeOrders extends and that the assertions later read
     * back to see what the screens sent.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    @Before
    public void storeOrders() throws Exception {
        JSONArray orders = standIns.server.data().getJSONArray("orders");
        // The first order goes through a toString and parse round trip, so the new entry is a
        // separate JSONObject; then _id is replaced and the sign flag is set as the string "true",
        // not a boolean.
        orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("_id", LONG_ID).put("pickup_sign_required", "true"));
        // Runs after the copy is appended, because every test reads LONG_ID back through stored(),
        // which needs a stored row for it.
        StandIns.storeOrders("unPickupSigned", "unPickuped");
        DriverTrace trace = new DriverTrace();
        trace.setLatitude(31.2);
        trace.setLongitude(121.5);
        trace.setAddress("上海市浦东新区张江路");
        // Stamped with the current time in the "yyyy-MM-dd HH:mm:ss" pattern, so the trace always
        // looks fresh when a test starts.
        trace.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Static state set before any screen is launched, so every screen in these tests starts
        // with a located trace already in place.
        LocationService.lastTrace = trace;
        LocationService.isLocated = true;
        // Makes Environment report mounted external storage for each test; the photo and audio
        // files below are written to real paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Order stored(String orderId) {
        // get(0) throws when no row has that order_id, so a missing order fails the test at the
        // lookup rather than later inside a screen.
        return DaoFactory.getOrderDao(RuntimeEnvironment.getApplication()).query(null, "order_id=?", new String[]{orderId}, null, null, null, null).get(0);
    }

    /**
     * The camera's part: a JPEG into the file the screen asked for.
     */
    private static Intent takePhoto(Activity screen) throws Exception {
        // Consumes the next started intent, so the screen must have started the camera as its
        // latest start; any other intent fails the action check.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT names the file the screen will read afterwards; the photo has to exist
        // there before the result is delivered.
        File file = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed at JPEG quality 90 is enough to give a real, decodable
            // image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with null data to the screen's onActivityResult for this same camera
        // intent, because the photo travels through the file, not through the result.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    /**
     * The clip is registered with ShadowMediaPlayer as 5000 ms long with a preparation delay of 0,
     * so a player given this path can prepare and play without any audio file on disk.
     */
    private static EventFile voiceNote() {
        EventFile voice = new EventFile();
        voice.setPath(AppConfig.audioDir + "/clip.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return voice;
    }

    /**
     * Taps play twice, the second time while the note plays, and gives the screen's player.
     */
    private static MediaPlayer playTwice(Activity screen) throws Exception {
        screen.findViewById(R.id.play_sound).performClick();
        // The pause lets the first tap take effect, so the second tap finds the note already
        // playing.
        StandIns.idleFor(100);
        screen.findViewById(R.id.play_sound).performClick();
        StandIns.idleFor(100);
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so every
        // screen passed here must declare mediaPlayer. Otherwise NoSuchFieldException fails the
        // test.
        Field player = screen.getClass().getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(screen);
    }

    private static void clickOk() {
        // After the positive click, the main looper is idled, so work the dialog posts has
        // finished before the caller reads the next started intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOrderIsEnteredWithAPhotoAndItsGoodsPhotosAreTakenShownAndDeleted() throws Exception {
        // Committing the LONG_ID order needs a pickup sign, so a dialog comes first; clickOk
        // confirms it and the screen then starts the entrance event.
        OrderOperationActivity operation = launch(OrderOperationActivity.class, new Intent().putExtra("order", stored(LONG_ID)));
        operation.findViewById(R.id.commit).performClick();
        clickOk();
        Intent entrance = shadowOf(operation).getNextStartedActivity();
        assertEquals("pickupSign", entrance.getStringExtra("mold"));

        // The entrance intent is launched directly, so the event screen gets exactly the extras
        // the operation screen chose, including mold pickupSign.
        UploadEventActivity event = launch(UploadEventActivity.class, entrance);
        event.findViewById(R.id.shoot_photo).performClick();
        takePhoto(event);
        // One shot through the shoot_photo camera gives eventFiles exactly one entry. The commit
        // below needs this photo stored.
        StandIns.await(() -> event.eventFiles.size() == 1);
        ((EditText) event.findViewById(R.id.et_sendmessage)).setText("已到仓库门口");
        event.findViewById(R.id.commit).performClick();
        // The commit result is read only after the screen is finishing. The returned order, the
        // stored row and the first event on the server must all agree on the new status and the
        // typed remark.
        StandIns.await(event::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(event).getResultCode());
        assertEquals("unPickuped", ((Order) shadowOf(event).getResultIntent().getParcelableExtra("order")).getStatus());
        assertEquals("unPickuped", stored(LONG_ID).getStatus());
        JSONObject sent = standIns.server.data().getJSONArray("events").getJSONObject(0);
        assertEquals("已到仓库门口", sent.getString("remark"));
        // One event file row for LONG_ID shows that the photo was saved locally against the order
        // as well as sent.
        assertEquals(1, DaoFactory.getEventFileDao(event).query(null, "order_id=?", new String[]{LONG_ID}, null, null, null, null).size());

        // A fresh launch reads the order with its new unPickuped status. Its goods button starts
        // the camera first, and only after takePhoto delivers the result does the next started
        // intent open ShootPhotosActivity with TYPE_GOODS.
        OrderOperationActivity pickup = launch(OrderOperationActivity.class, new Intent().putExtra("order", stored(LONG_ID)));
        pickup.findViewById(R.id.shoot_goods).performClick();
        takePhoto(pickup);
        Intent photosIntent = shadowOf(pickup).getNextStartedActivity();
        assertEquals(ShootPhotosActivity.TYPE_GOODS, photosIntent.getIntExtra("type", 0));
        ShootPhotosActivity photos = launch(ShootPhotosActivity.class, photosIntent);
        // The photos screen opens holding the one goods photo taken from the operation screen; one
        // more shot takes it from 1 to 2.
        StandIns.await(() -> photos.eventFiles.size() == 1);
        photos.findViewById(R.id.shoot_photo).performClick();
        takePhoto(photos);
        StandIns.await(() -> photos.eventFiles.size() == 2);
        GridView grid = (GridView) photos.findViewById(R.id.photos);
        // The looper is idled so the grid lays out its children before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The negative button of the dialog opened by tapping photo 0 removes it, taking
        // eventFiles from 2 to 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, photos.eventFiles.size());
        photos.findViewById(R.id.save).performClick();
        StandIns.await(photos::isFinishing);
        // Saving finishes the photos screen, and its RESULT_OK is handed back by hand. The
        // operation screen then shows the edit_goods_photo label and sets hasGoodsPhoto.
        shadowOf(pickup).receiveResult(photosIntent, Activity.RESULT_OK, null);
        assertEquals(pickup.getString(R.string.edit_goods_photo), ((TextView) pickup.findViewById(R.id.shoot_goods_text)).getText().toString());
        assertTrue(pickup.hasGoodsPhoto);

        // a voice note tapped again while it plays starts over on the same player
        Field clip = UploadEventActivity.class.getDeclaredField("voiceRecord");
        // The voiceNote clip is put into the event screen's private voiceRecord field, because
        // playTwice plays whatever that field holds.
        clip.setAccessible(true);
        clip.set(event, voiceNote());
        assertTrue(playTwice(event).isPlaying());

        // a closed screen is no longer handed out as the current one
        Robolectric.buildActivity(OrderOperationActivity.class, new Intent().putExtra("order", stored(LONG_ID))).setup().destroy();
        assertNull(OrderOperationActivity.getCurrentActivity());
    }

    /**
     * The scan button starts MipcaActivityCapture, and each scan result below is delivered back on
     * that same intent.
     */
    @Test
    public void aScannedCodeGoesToTheCodeListAndAnAddressIsRefused() {
        OrderOperationActivity operation = launch(OrderOperationActivity.class, new Intent().putExtra("order", stored("o2")));
        operation.findViewById(R.id.img_order_scancode).performClick();
        Intent scan = shadowOf(operation).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // An address-like result is refused with a toast and starts nothing. Otherwise its start
        // would be the next intent read after the second result, instead of ScanCodeListActivity.
        shadowOf(operation).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/x"));
        assertEquals("不是有效的信息，请确认后重新扫描", ShadowToast.getTextOfLatestToast());
        // A numeric code is accepted and opens ScanCodeListActivity.
        shadowOf(operation).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567892"));
        Intent list = shadowOf(operation).getNextStartedActivity();
        assertEquals(ScanCodeListActivity.class.getName(), list.getComponent().getClassName());
    }

    @Test
    public void aBatchMergesItsRequirementsTakesPhotosForEveryOrderAndSendsItsEvent() throws Exception {
        Order second = stored("o3");
        // The photo requirement is set only on the object put in the intent, never saved through a
        // DAO, so the batch must read its requirements from the passed orders.
        second.setPickupPhotoRequired("true");
        ArrayList<Order> orders = new ArrayList<>();
        orders.add(stored("o2"));
        orders.add(second);
        OrdersOperationActivity batch = launch(OrdersOperationActivity.class, new Intent().putParcelableArrayListExtra("orders", orders));
        batch.findViewById(R.id.commit).performClick();
        // o2 alone does not ask for it, so a dialog naming the goods photo shows that o3's
        // requirement was merged into the batch's.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请拍摄货物照片"));

        batch.findViewById(R.id.shoot_goods).performClick();
        takePhoto(batch);
        Intent photosIntent = shadowOf(batch).getNextStartedActivity();
        ShootPhotosActivity photos = launch(ShootPhotosActivity.class, photosIntent);
        StandIns.await(() -> photos.eventFiles.size() == 1);
        photos.findViewById(R.id.save).performClick();
        StandIns.await(photos::isFinishing);
        // A single shot must reach every order: each order's open pickup event has exactly one
        // event file row, one photo copied to both.
        for (String id : new String[]{"o2", "o3"}) {
            List<OrderEvent> open = DaoFactory.getOrderEventDao(batch).query(null, "order_id=? and mold=?", new String[]{id, "pickup"}, null, null, null, null);
            assertEquals(1, DaoFactory.getEventFileDao(batch).query(null, "event_id=?", new String[]{"" + open.get(0).getId()}, null, null, null, null).size());
        }
        // The batch only learns of the photos through this delivered result. Afterwards commit
        // asks for the document photo instead of the goods photo.
        shadowOf(batch).receiveResult(photosIntent, Activity.RESULT_OK, null);
        assertTrue(batch.hasGoodsPhoto);
        batch.findViewById(R.id.commit).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请拍摄单据照片"));

        // head_right starts the halfway event for the whole batch. Its commit leaves two events on
        // the server: index 1 has the typed remark and index 0 a non-empty event_key.
        batch.findViewById(R.id.head_right).performClick();
        Intent halfway = shadowOf(batch).getNextStartedActivity();
        UploadEventsActivity event = launch(UploadEventsActivity.class, halfway);
        ((EditText) event.findViewById(R.id.et_sendmessage)).setText("路上堵车");
        event.findViewById(R.id.commit).performClick();
        StandIns.await(event::isFinishing);
        JSONArray sent = standIns.server.data().getJSONArray("events");
        assertEquals(2, sent.length());
        assertEquals("路上堵车", sent.getJSONObject(1).getString("remark"));
        assertTrue(!sent.getJSONObject(0).optString("event_key").isEmpty());
    }

    /**
     * o1 and LONG_ID go through the batch entrance together, and the entrance event moves
     * LONG_ID's stored status to unPickuped.
     */
    @Test
    public void aBatchEntranceHandsTheMovedOrderBackToTheOperationScreen() throws Exception {
        ArrayList<Order> orders = new ArrayList<>();
        orders.add(stored("o1"));
        orders.add(stored(LONG_ID));
        OrdersOperationActivity batch = launch(OrdersOperationActivity.class, new Intent().putParcelableArrayListExtra("orders", orders));
        batch.findViewById(R.id.entrance).performClick();
        Intent entrance = shadowOf(batch).getNextStartedActivity();
        UploadEventsActivity event = launch(UploadEventsActivity.class, entrance);
        event.findViewById(R.id.commit).performClick();
        StandIns.await(event::isFinishing);
        assertEquals("unPickuped", stored(LONG_ID).getStatus());
        // The event screen's own result code and intent are forwarded unchanged, so the batch's
        // onActivityResult sees exactly what the screen set, and the icon text turns to the
        // entered label.
        shadowOf(batch).receiveResult(entrance, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
        assertEquals("已进场", ((TextView) batch.findViewById(R.id.icon_entrance)).getText().toString());

        // UploadEventsActivity plays recordFile, not voiceRecord, and declares its own mediaPlayer
        // field for playTwice to read.
        event.recordFile = voiceNote();
        assertTrue(playTwice(event).isPlaying());
    }
}
