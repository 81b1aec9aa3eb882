/*
 * Exercises the order screens from the OrderOperation and UploadEvent packages, plus the details,
 * time axis, history and completion screens, under Robolectric. Each test checks which screen a
 * button starts and with which extras. Before each test, orders with five statuses are stored and
 * orderDao is kept for the lookups. Tests change a stored row through orderDao.update before
 * launching a screen by order id, while screens given an Order extra see only the object passed.
 * started consumes the next started intent and checks its target class, and confirmDialog presses
 * the latest dialog's positive button.
 */
package com.drasabex.app.activities;

import static com.drasabex.app.activities.StartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.activities.OrderOperation.BatchOperationActivity;
import com.drasabex.app.activities.OrderOperation.SingleOperationActivity;
import com.drasabex.app.activities.UploadEvent.BatchPickAndDeliveryEventActivity;
import com.drasabex.app.activities.UploadEvent.SingleEntranceAndMidwayEventActivity;
import com.drasabex.app.activities.UploadEvent.SinglePickAndDeliveryEventActivity;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * Set anew before each test; used both to read orders by id and to update them before a screen
     * loads them.
     */
    private GenericDao<Order> orderDao;

    /**
     * The driver's orders, completed ones too, stored as the main screen's sync stores them.
     */
    @Before
    public void storeOrders() {
        StandIns.storeOrders("unPickupSigned", "unPickuped", "unDeliverySigned", "unDeliveried", "completed");
        orderDao = DaoFactory.getOrderDao(RuntimeEnvironment.getApplication());
    }

    private Order stored(String orderId) {
        // get(0) throws when the id is not stored, so a wrong id fails here.
        return orderDao.query(null, "order_id=?", new String[]{orderId}, null, null, null, null).get(0);
    }

    private static Intent started(android.app.Activity activity, Class<?> type) {
        // Consumes the intent, so two calls in a row check two separate starts in the order they
        // happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pause gives the positive button's handler time to start its next screen before the
        // caller reads it.
        StandIns.idleFor(100);
    }

    @Test
    public void oneOrderOffersWhatItsStatusAllows() {
        // o1 is still due for its entrance, so submit asks for confirmation first and then starts
        // the pickupSign entrance. half_event starts the halfway event from the same screen.
        SingleOperationActivity entranceDue = launch(SingleOperationActivity.class, new Intent().putExtra("order_id", "o1"));
        assertEquals(entranceDue.getString(R.string.view_tv_pickup_enter), ((TextView) entranceDue.findViewById(R.id.entrance_text)).getText());
        entranceDue.findViewById(R.id.submit).performClick();
        confirmDialog();
        assertEquals("pickupSign", started(entranceDue, SingleEntranceAndMidwayEventActivity.class).getStringExtra("mold"));
        entranceDue.findViewById(R.id.half_event).performClick();
        assertEquals("halfway", started(entranceDue, SingleEntranceAndMidwayEventActivity.class).getStringExtra("mold"));

        SingleOperationActivity pickupDue = launch(SingleOperationActivity.class, new Intent().putExtra("order_id", "o2"));
        assertEquals("YD20160002", ((TextView) pickupDue.findViewById(R.id.serialNo)).getText());
        // o2 is past its entrance, so submit starts the pickup event at once without a dialog,
        // carrying o2's id. Its entrance button starts nothing.
        pickupDue.findViewById(R.id.submit).performClick();
        Intent pickup = started(pickupDue, SinglePickAndDeliveryEventActivity.class);
        assertEquals("pickup", pickup.getStringExtra("mold"));
        assertEquals("o2", pickup.getStringExtra("order_id"));
        pickupDue.findViewById(R.id.entrance_event).performClick();
        assertEquals(null, shadowOf(pickupDue).getNextStartedActivity());
    }

    @Test
    public void aBatchTakesTheDeliveryEntranceAnyOfItsOrdersRequires() {
        Order first = stored("o5");
        // Both changes are saved before the batch launches, because the screen is given only ids
        // and reads the orders itself.
        first.setStatus("unDeliverySigned");
        orderDao.update(first);
        Order second = stored("o4");
        second.setDeliverySignRequired("true");
        orderDao.update(second);
        BatchOperationActivity batch = launch(BatchOperationActivity.class,
                new Intent().putStringArrayListExtra("order_ids", new ArrayList<>(Arrays.asList("o5", "o4"))));
        assertEquals(2, ((ListView) batch.findViewById(R.id.orders)).getAdapter().getCount());
        batch.findViewById(R.id.submit).performClick();
        // One order requiring a delivery sign is enough: after confirmation the batch starts
        // deliverySign, and order_ids keeps the order the ids were passed in.
        confirmDialog();
        Intent entrance = shadowOf(batch).getNextStartedActivity();
        assertEquals("deliverySign", entrance.getStringExtra("mold"));
        assertEquals(Arrays.asList("o5", "o4"), entrance.getStringArrayListExtra("order_ids"));

        // With the flag now false on o4, no order requires the sign, even though o5 still has
        // status unDeliverySigned. Submit then starts the delivery event straight away, with no
        // dialog, for the ids in reversed order.
        second.setDeliverySignRequired("false");
        orderDao.update(second);
        BatchOperationActivity delivery = launch(BatchOperationActivity.class,
                new Intent().putStringArrayListExtra("order_ids", new ArrayList<>(Arrays.asList("o4", "o5"))));
        delivery.findViewById(R.id.submit).performClick();
        assertEquals("delivery", started(delivery, BatchPickAndDeliveryEventActivity.class).getStringExtra("mold"));
    }

    @Test
    public void theDetailsShowTheOrderDialItsContactsAndOpenItsTimeAxis() {
        OrderDetailsActivity details = launch(OrderDetailsActivity.class, new Intent().putExtra("order", stored("o1")));
        assertEquals("YD20160001", ((TextView) details.findViewById(R.id.serialNo)).getText().toString());
        // The pickup phone button starts ACTION_DIAL with a tel: URI built from the order's pickup
        // number.
        details.findViewById(R.id.pickup_phone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        details.findViewById(R.id.check_time_axis).performClick();
        started(details, OrderTimeAxisActivity.class);

        // the last item of a detailed order without a weight is shown without it
        Order detailed = stored("o1");
        // Changed only on the object put in the intent, not in the store. The expected text puts
        // 200 against the first item and no weight against the second, with items joined by a
        // comma between double spaces.
        detailed.setGoodsDetail("true");
        detailed.setWeights("200/zzqs/");
        OrderDetailsActivity goods = launch(OrderDetailsActivity.class, new Intent().putExtra("order", detailed));
        assertEquals("洗衣液 20箱 200公斤 1立方  ，  纸巾 50箱  2立方", ((TextView) goods.findViewById(R.id.goods_name)).getText().toString());
    }

    @Test
    public void theTimeAxisListsTheUploadedEventsWithTheirPhotos() {
        GenericDao<OrderEvent> eventDao = DaoFactory.getOrderEventDao(RuntimeEnvironment.getApplication());
        // Each of the two events gets status 1 and exactly one photo, linked through the id
        // returned by insert, cast to int for setEventId.
        for (String mold : new String[]{"confirm", "pickup"}) {
            OrderEvent event = new OrderEvent();
            event.setOrderId("o2");
            event.setMold(mold);
            event.setStatus(1);
            event.setEventTime("2016-05-01 09:00:00");
            event.setRemark(mold.equals("pickup") ? "已提货" : "");
            int id = (int) eventDao.insert(event);
            EventFile photo = new EventFile();
            photo.setEventId(id);
            photo.setPath("/photos/" + mold + ".jpg");
            DaoFactory.getEventFileDao(RuntimeEnvironment.getApplication()).insert(photo);
        }
        // This delivery event has no status, time or photo set, and the count of 2 below shows the
        // time axis leaves it out.
        OrderEvent open = new OrderEvent();
        open.setOrderId("o2");
        open.setMold("delivery");
        eventDao.insert(open);

        OrderTimeAxisActivity axis = launch(OrderTimeAxisActivity.class, new Intent().putExtra("order", stored("o2")));
        ListView list = (ListView) axis.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the pickup event, since its remark is the one set for mold pickup. It shows the
        // view_tv_confirm_pickup label and one photo in its grid.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(axis.getString(R.string.view_tv_confirm_pickup), ((TextView) row.findViewById(R.id.flag_tv)).getText());
        assertEquals(1, ((android.widget.GridView) row.findViewById(R.id.pic_gv)).getAdapter().getCount());
        // the row view bound again to an event without a remark shows none
        assertEquals("已提货", ((TextView) row.findViewById(R.id.remark)).getText().toString());
        // Passing row back as convertView for position 1 reuses the same view, so the adapter must
        // reset the remark to empty rather than keep the earlier text.
        assertEquals("", ((TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.remark)).getText().toString());
    }

    @Test
    public void historyListsCompletedOrdersAndOpensTheSearchedOne() {
        Order deleted = stored("o3");
        // The status string is used exactly as the screen compares it; with it, o3 drops out and
        // the history lists 2 orders.
        deleted.setStatus("invaild");
        orderDao.update(deleted);
        DeliveryOrderActivity history = launch(DeliveryOrderActivity.class, new Intent());
        assertEquals(2, history.displayOrders.size());
        ((EditText) history.findViewById(R.id.etSearch)).setText("YD20160007");
        // setText fires the field's text watchers. The pause gives the filter time to cut the list
        // to the one order with that serial number.
        StandIns.idleFor(200);
        assertEquals(1, history.displayOrders.size());
        ((ListView) history.findViewById(R.id.XListView)).performItemClick(null, 1, 0);
        Order shown = started(history, OrderDetailsActivity.class).getParcelableExtra("order");
        assertEquals("o7", shown.getOrderId());
    }

    @Test
    public void theCompletedScreenLeadsBackToTheList() {
        // The screen shows the passed order's serial, its details button starts
        // OrderDetailsActivity, and back_to_list only finishes the screen.
        OrderCompleteActivity done = launch(OrderCompleteActivity.class, new Intent().putExtra("order", stored("o7")));
        assertEquals("YD20160007", ((TextView) done.findViewById(R.id.serialNo)).getText().toString());
        done.findViewById(R.id.waybill_details).performClick();
        started(done, OrderDetailsActivity.class);
        done.findViewById(R.id.back_to_list).performClick();
        assertTrue(done.isFinishing());
    }
}
