/*
 * onCreate builds the shared layout, sends every button to onClick and loads the orders, and
 * subclasses show them and open the next screens through the two abstract methods. Submit checks
 * currentOrder's status and sign flag before it lets the event start, and the hint dialog answers
 * through handler. Status strings decide each branch: "unPickupSigned" and "unPickuped" mean the
 * pickup side, and any other status means the delivery side.
 */
package com.drasabex.app.activities.OrderOperation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.activities.BaseActivity;
import com.drasabex.app.activities.OrderDetailsActivity;
import com.drasabex.app.activities.ScanCodeListActivity;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen a driver works orders from: the order's details and what its status allows, entrance
 * (pickupSign/deliverySign) while unPickupSigned or unDeliverySigned, the pickup or delivery
 * event, midway, and the scanned codes. It works on the orders whose server ids come as
 * "order_ids" (a batch) or "order_id" (one order); currentOrder is a copy of the first one that a
 * batch merges its orders' requirements into.
 */
public abstract class BaseOperationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every order of the batch, in the order of the ids; each loadOrders clears and refills it,
     * and the object is never replaced.
     */
    List<Order> orders = new ArrayList<Order>();
    /**
     * Read by its own query, so changing it does not touch the list's first element; submit, scan
     * and old data act on it alone.
     */
    Order currentOrder;
    LayoutInflater inflater;
    LinearLayout contentLayout;
    View orderDetailView;
    View orderExtraView;
    GenericDao<Order> orderDao;
    /**
     * Created with the activity and given to the submit hint dialog, which reports back to it.
     */
    Handler handler = new OperationMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_operation);
        inflater = LayoutInflater.from(this);
        orderDao = DaoFactory.getOrderDao(getApplicationContext());
        contentLayout = (LinearLayout) findViewById(R.id.insert_view);
        orderDetailView = inflater.inflate(R.layout.view_order_detail, null);
        contentLayout.addView(orderDetailView);
        orderExtraView = orderDetailView.findViewById(R.id.parameters);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_order_detail);
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.half_event).setOnClickListener(this);
        findViewById(R.id.entrance_event).setOnClickListener(this);
        findViewById(R.id.scan_code).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        orderDetailView.findViewById(R.id.ll_old_data).setOnClickListener(this);
        // Only loads; nothing is shown until a subclass calls showOrder, as
        // SingleOperationActivity does in onResume.
        loadOrders();
    }

    /**
     * Reads the orders again from the local table; currentOrder is a fresh copy of the first.
     */
    void loadOrders() {
        // A batch screen passes "order_ids"; without that list the single "order_id" becomes a
        // one-element list, so the rest runs the same way for both.
        List<String> ids = getIntent().getStringArrayListExtra("order_ids");
        if (ids == null) {
            ids = new ArrayList<String>();
            ids.add(getIntent().getStringExtra("order_id"));
        }
        orders.clear();
        for (String id : ids) {
            // Each id may match several stored rows or none, and all matches are kept, so orders
            // can be longer or shorter than ids.
            orders.addAll(orderDao.query(null, "order_id=?", new String[]{id}, null, null, null, null));
        }
        // Needs at least one id that has a stored row; otherwise get(0) throws
        // IndexOutOfBoundsException.
        currentOrder = orderDao.query(null, "order_id=?", new String[]{ids.get(0)}, null, null, null, null).get(0);
    }

    /**
     * Shows the order and names the pickup or delivery step its status is at.
     */
    void showOrder(Order order) {
        setText(R.id.serialNo, order.getSerialNo());
        setText(R.id.goods_name, order.getGoodsName());
        setText(R.id.quantity, join(order.getCount(), order.getCountUnit()));
        setText(R.id.weight, join(order.getWeight(), order.getWeightUnit()));
        setText(R.id.volume, join(order.getVolume(), order.getVolumeUnit()));
        setText(R.id.pickup_address, order.getPickupAddress());
        setText(R.id.pickup_time, StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()));
        setText(R.id.pickup_contact, order.getPickupContact());
        setText(R.id.pickup_phone, order.getPickupPhone1());
        setText(R.id.delivery_address, order.getDeliveryAddress());
        setText(R.id.delivery_time, StringUtils.formatTimeRange(order.getDeliveryStartTime(), order.getDeliveryEndTime()));
        setText(R.id.delivery_contact, order.getDeliveryContact());
        setText(R.id.delivery_phone, order.getDeliveryPhone1());
        setText(R.id.remark, order.getRemark());
        // Example: status "unDeliverySigned" with role "warehouse" gives pickup false and
        // entrancePending true, so the delivery entrance text shows, have_entrance is hidden and
        // submit reads as confirm goods.
        boolean pickup = order.getStatus().equals("unPickupSigned") || order.getStatus().equals("unPickuped");
        // An entrance is due only in the two "Signed" statuses; in every other status
        // have_entrance is shown.
        boolean entrancePending = order.getStatus().equals("unPickupSigned") || order.getStatus().equals("unDeliverySigned");
        ((TextView) findViewById(R.id.entrance_text)).setText(pickup ? R.string.view_tv_pickup_enter : R.string.view_tv_delivery_enter);
        findViewById(R.id.have_entrance).setVisibility(entrancePending ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.submit)).setText(pickup ? R.string.view_tv_confirm_pickup
                : order.getRole().equals("warehouse") ? R.string.view_tv_confirm_goods : R.string.view_tv_confirm_delivery);
    }

    /**
     * Empty text is written as "", so a view never keeps the value of an order shown before.
     */
    private void setText(int id, String text) {
        ((TextView) orderDetailView.findViewById(id)).setText(StringUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Example: ("12", "kg") gives "12kg", ("12", "") gives "12", and an empty value gives "" even
     * when a unit is set.
     */
    private static String join(String value, String unit) {
        return StringUtils.isEmpty(value) ? "" : value + (StringUtils.isEmpty(unit) ? "" : unit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.half_event:
                startEntranceOrMidwayEvent(2);
                break;
            case R.id.entrance_event:
                startEntranceOrMidwayEvent(1);
                break;
            case R.id.scan_code:
                // Both screens get currentOrder as the "order" extra, and ScanCodeListActivity
                // takes pickup or delivery from its status.
                startActivity(new Intent(this, ScanCodeListActivity.class).putExtra("order", currentOrder));
                break;
            case R.id.ll_old_data:
                startActivity(new Intent(this, OrderDetailsActivity.class).putExtra("order", currentOrder));
                break;
            case R.id.submit:
                // An order that must be entered first asks to do the entrance (what 100).
                if (currentOrder.getStatus().equals("unPickupSigned") && "true".equals(currentOrder.getPickupSignRequired())) {
                    DialogUtils.showDialog(this, 3, getString(R.string.prompt_dl_title_1), getString(R.string.prompt_must_pickup_enter), handler);
                } else if (currentOrder.getStatus().equals("unDeliverySigned") && "true".equals(currentOrder.getDeliverySignRequired())) {
                    DialogUtils.showDialog(this, 3, getString(R.string.prompt_dl_title_1), getString(R.string.prompt_must_delivery_enter), handler);
                } else {
                    startPickAndDeliveryEvent();
                }
                break;
            case R.id.rl_orders:
                View list = findViewById(R.id.orders);
                list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the pickup or delivery event for currentOrder; submit calls it only after the
     * entrance check has passed.
     */
    public abstract void startPickAndDeliveryEvent();

    /**
     * mold 1 is the entrance, 2 the midway event.
     */
    public abstract void startEntranceOrMidwayEvent(int mold);
}
