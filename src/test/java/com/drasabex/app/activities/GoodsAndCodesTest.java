/*
 * Drives the goods-counting, code-list, camera-capture and image-viewer screens end to end under
 * Robolectric, against the server and database that the StandIns rule provides. Before each test,
 * the setup stores two orders and fixes the last known location. Helpers read orders back from the
 * order DAO, fetch a list row after draining the main looper, and answer the latest text-entry
 * dialog. The tests turn clicks into started intents, feed results back with receiveResult, and
 * poll with StandIns.await wherever work finishes on other threads. The capture test builds YUV
 * preview frames that carry a QR code and hands them to the shadow camera.
 */
package com.drasabex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.activities.UploadEvent.SinglePickAndDeliveryEventActivity;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderCode;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.service.LocationService;
import com.drasabex.app.utils.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodsAndCodesTest {
    /**
     * The tests use the rule's server and uploads fields to read or change what the server holds;
     * JUnit builds a new test instance, and so a new rule, for every test method.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storeOrders() {
        // The tests below look up o2 and o5, so both must exist after this call.
        StandIns.storeOrders("unPickuped", "unDeliveried");
        DriverTrace trace = new DriverTrace();
        trace.setLatitude(31.2);
        trace.setLongitude(121.5);
        trace.setTime("2016-05-01 09:30:00");
        // A fixed last trace on LocationService means the position the screens read is always this
        // one, not a live fix.
        LocationService.lastTrace = trace;
    }

    /**
     * Returns the first local row for the id; if the order is not stored, get(0) throws, which
     * fails the test.
     */
    private Order stored(String orderId) {
        return DaoFactory.getOrderDao(app).query(null, "order_id=?", new String[]{orderId}, null, null, null, null).get(0);
    }

    /**
     * Draining the main looper first lets the ListView lay out its children, so getChildAt returns
     * a row; position counts visible children, not adapter positions.
     */
    private static View row(ListView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position).findViewById(id);
    }

    /**
     * Expects the latest AlertDialog to have an EditText as its custom view. Fills it, presses OK,
     * then drains the looper so the button's handler has run before returning.
     */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theActualGoodsAreCountedWithDamageAndLackAndSentAsAMidwayEvent() throws Exception {
        SinglePickAndDeliveryEventActivity delivery = Robolectric.buildActivity(SinglePickAndDeliveryEventActivity.class,
                new Intent().putExtra("order_id", "o5").putExtra("mold", "delivery")).setup().get();
        // Tapping the actual-delivery row must start ActualDeliveryActivity; the started intent is
        // used both to build that screen and, later, to hand its result back.
        delivery.findViewById(R.id.rl_actualDelivery).performClick();
        Intent opened = shadowOf(delivery).getNextStartedActivity();
        ActualDeliveryActivity screen = Robolectric.buildActivity(ActualDeliveryActivity.class, opened).setup().get();
        ListView goods = (ListView) screen.findViewById(R.id.lv_goods);
        // The first item is already at its limit, so adding shows the limit toast instead of
        // raising the count.
        row(goods, 0, R.id.btn_add).performClick();
        assertEquals(screen.getString(R.string.prompt_is_limit), ShadowToast.getTextOfLatestToast());
        // One less on the first item gives 69 behind the incomplete-goods label; the server later
        // holds 70 as the set quantity and 69 as the actual one.
        row(goods, 0, R.id.btn_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.view_tv_incomplete_goods_num) + 69,
                ((android.widget.TextView) screen.findViewById(R.id.tv_money)).getText().toString());
        // Marks the second item as lacking; the end of the test taps it again to take the flag
        // off.
        row(goods, 1, R.id.btn_lack).performClick();

        // Flagging damage starts the camera. No camera app writes the photo, so the test writes a
        // small JPEG to the screen's photoFile itself before returning RESULT_OK.
        row(goods, 0, R.id.btn_damage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(screen.photoFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo is handled while a progress dialog shows; once the dialog closes, exactly one
        // EventFile is held.
        StandIns.await(() -> !screen.progressDialog.isShowing());
        assertEquals(1, screen.eventFiles.size());
        // a row view bound again to another item shows that item's flags alone
        int gray = screen.getResources().getColor(R.color.second_bg_gray);
        // Binding position 1 into the view that shows position 0 must reset the damage button to
        // gray, because item 1 has no damage flag; the next call binds item 0 back so the visible
        // row matches its item again.
        View recycled = goods.getAdapter().getView(1, goods.getChildAt(0), goods);
        assertEquals(gray, ((ColorDrawable) recycled.findViewById(R.id.btn_damage).getBackground()).getColor());
        goods.getAdapter().getView(0, goods.getChildAt(0), goods);

        // Committing asks for a remark; the typed answer ends up after a space at the end of the
        // event's remark.
        screen.findViewById(R.id.btn_commit).performClick();
        answer("少了一箱纸巾");
        // The screen finishes once sending succeeds; its result carries isChange as the string
        // "true" and the order with the new actual quantity.
        StandIns.await(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("true", result.getStringExtra("isChange"));
        assertEquals("69", ((Order) result.getParcelableExtra("order")).getActualQuantity());
        // The server received one event, of mold halfway and with damaged set; the fifth server
        // order (index 4) now holds both quantities.
        JSONObject sent = standIns.server.data().getJSONArray("events").getJSONObject(0);
        assertEquals("halfway", sent.getString("mold"));
        JSONObject serverOrder = standIns.server.data().getJSONArray("orders").getJSONObject(4);
        assertEquals("69", serverOrder.getString("actual_quantity"));
        assertEquals("70", serverOrder.getString("set_quantity"));
        // The local event has status 1 after sending, and one EventFile row is stored under its
        // id.
        assertEquals(1, screen.event.getStatus());
        assertTrue(sent.getBoolean("damaged"));
        assertEquals("洗衣液 少了一箱纸巾", sent.getString("remark"));
        List<EventFile> files = DaoFactory.getEventFileDao(app).query(null, "event_id=?", new String[]{"" + screen.event.getId()}, null, null, null, null);
        assertEquals(1, files.size());

        // Handing the result back to the delivery screen switches its label to the edit wording;
        // submitting then marks o5 completed locally, with 69 kept.
        shadowOf(delivery).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals("修改实际交货信息", ((android.widget.TextView) delivery.findViewById(R.id.tv_actualInfo)).getText().toString());
        delivery.findViewById(R.id.submit).performClick();
        StandIns.await(() -> "completed".equals(stored("o5").getStatus()));
        assertEquals("69", stored("o5").getActualQuantity());

        // and no damage row for an item without a flag or a count
        row(goods, 1, R.id.btn_lack).performClick();
        // Item 1's lack flag is now off, so rebinding it shows no damage-type section.
        recycled = goods.getAdapter().getView(1, goods.getChildAt(0), goods);
        assertEquals(View.GONE, recycled.findViewById(R.id.ll_damageType).getVisibility());
    }

    @Test
    public void scannedAndTypedCodesAreCheckedKeptWithThePickupAndSubmittedWithIt() {
        // The intent already carries this code, so typing the same code is refused as existing.
        OrderCode first = new OrderCode();
        first.setCode("6901234567892");
        ScanCodeListActivity screen = Robolectric.buildActivity(ScanCodeListActivity.class,
                new Intent().putExtra("order", stored("o2")).putExtra("orderCode", first)).setup().get();
        // head_right opens the manual entry dialog: a URL is refused as invalid and A100 is
        // accepted.
        screen.findViewById(R.id.head_right).performClick();
        answer("6901234567892");
        assertEquals(screen.getString(R.string.prompt_code_existing), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.head_right).performClick();
        answer("http://example.com/a");
        assertEquals(screen.getString(R.string.prompt_code_invalid), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.head_right).performClick();
        answer("A100");

        // The scan button starts MipcaActivityCapture, and the result extra it returns becomes the
        // third code.
        screen.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "B200"));
        assertEquals(3, screen.orderCodes.size());

        // Removing row 0 after confirming drops the code that came with the intent, which leaves
        // A100 first.
        row(screen.listView, 0, R.id.id_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A100", screen.orderCodes.get(0).getCode());
        // Saving finishes the list screen, and the codes stay with o2, so the pickup submitted
        // next sends them.
        screen.findViewById(R.id.save_code).performClick();
        assertTrue(screen.isFinishing());

        SinglePickAndDeliveryEventActivity pickup = Robolectric.buildActivity(SinglePickAndDeliveryEventActivity.class,
                new Intent().putExtra("order_id", "o2").putExtra("mold", "pickup")).setup().get();
        // Submitting stores one OrderEvent whose barcodes are the kept codes joined by commas in
        // list order, and moves o2 to unDeliverySigned.
        pickup.findViewById(R.id.submit).performClick();
        StandIns.await(pickup::isFinishing);
        List<OrderEvent> events = DaoFactory.getOrderEventDao(app).query(null, "order_id=?", new String[]{"o2"}, null, null, null, null);
        assertEquals(1, events.size());
        assertEquals("A100,B200", events.get(0).getBarcodes());
        assertEquals("unDeliverySigned", stored("o2").getStatus());
    }

    /**
     * A preview frame in the camera's YUV form showing the text as a QR code, or a blank frame.
     */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // A YUV 4:2:0 layout: width×height luminance bytes followed by half as many chroma bytes.
        // For example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // With every byte at 0xff the luminance plane is white, which is the blank frame returned
        // when text is null.
        java.util.Arrays.fill(yuv, (byte) 0xff);
        if (text != null) {
            // The code's side is half the frame height, and it sits a quarter of the height down
            // and a quarter of the width across. In a 640×480 frame, for example, a 240-square
            // code starts at row 120, column 160, so it fits inside any landscape frame.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules set luminance to 0 at the shifted position; light modules
                        // stay white.
                        yuv[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
                    }
                }
            }
        }
        return yuv;
    }

    @Test
    public void theCaptureScreenDecodesCameraFramesUntilACodeIsFound() throws Exception {
        // Any media the screen loads reports a 100 ms duration with no preparation delay, so
        // playback can go ahead under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
        MipcaActivityCapture capture = controller.get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric creates no real surface, so the test calls surfaceCreated on every
        // registered callback itself; the camera field read next is filled only after this.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The opened Camera can only be reached through CameraManager's private camera field,
        // which is read by reflection.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A blank frame decodes to nothing and must not finish the screen. The poll then keeps
        // feeding QR frames, because one frame may be taken while an earlier decode is still
        // running.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        StandIns.await(() -> {
            shadowOf(camera).invokePreviewCallback(frame(size, "YD20160002"));
            return capture.isFinishing();
        });
        // A decode returns RESULT_OK with the text in the "result" extra and vibrates for 200 ms.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("YD20160002", shadowOf(capture).getResultIntent().getStringExtra("result"));
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        controller.pause();
    }

    @Test
    public void theImageViewerShowsThePhotoAndATapClosesIt() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class,
                new Intent().putExtra("image_path", photo.getAbsolutePath())).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.bigImage);
        // The image loads asynchronously, so the test waits for a drawable before the tap that
        // closes the viewer.
        StandIns.await(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(viewer.isFinishing());
    }
}
