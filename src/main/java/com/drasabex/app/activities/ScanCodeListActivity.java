/*
 * onCreate finds the order's newest open event of the right kind, or starts a new one, and loads
 * its comma-joined barcodes into orderCodes. Every new code passes through addCode, whether it
 * comes from the scanner result, from typing through inputHandler or from the "orderCode" extra.
 * addCode keeps the list free of duplicates and refreshes the adapter. Save writes the list back
 * into the event row and inserts the row when it is new.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.adapter.OrderCodeAdapter;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderCode;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;
import com.drasabex.app.widgets.swipelistview.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The codes scanned for an order ("order", and a just scanned "orderCode"). Codes are added by
 * scanning or typing; a repeated code or an address is refused. A row swiped open offers its
 * removal. Saving keeps the codes with the order's pickup or delivery event, not yet submitted.
 */
public class ScanCodeListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matches text that starts with http, https, ftp or file followed by "://", so scanned links
     * are refused as codes.
     */
    private static final String NOT_A_CODE = "^(https?|ftp|file)://.*";
    /**
     * The list the adapter shows; it is changed in place and never replaced, so the adapter keeps
     * seeing it.
     */
    final ArrayList<OrderCode> orderCodes = new ArrayList<OrderCode>();
    OrderCodeAdapter adapter;
    SwipeListView listView;
    private OrderEvent event;
    private GenericDao<OrderEvent> eventDao;
    /**
     * Created with the activity, so input results are handled on the main thread; msg.obj must be
     * the typed String.
     */
    private final Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            addCode((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan_code);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_scan_qr_code);
        TextView type = (TextView) findViewById(R.id.head_right);
        type.setText(R.string.prompt_must_input_num);
        type.setVisibility(View.VISIBLE);
        type.setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.save_code).setOnClickListener(this);
        Order order = getIntent().getParcelableExtra("order");
        // Any status that starts with "unPickup" works on the pickup event, and every other status
        // on the delivery event.
        String mold = order.getStatus().startsWith("unPickup") ? "pickup" : "delivery";
        eventDao = DaoFactory.getOrderEventDao(getApplicationContext());
        List<OrderEvent> open = eventDao.query(null, "order_id=? and mold=? and status=?",
                new String[]{order.getOrderId(), mold, "0"}, null, null, "_id", null);
        // Events are sorted by _id, so the last one is the newest open event; with none, a new
        // event without an id is started.
        event = open.isEmpty() ? new OrderEvent() : open.get(open.size() - 1);
        event.setOrderId(order.getOrderId());
        event.setMold(mold);
        // Codes restored from the event have no scan time; only codes added on this screen get
        // one.
        if (!StringUtils.isEmpty(event.getBarcodes())) {
            for (String code : event.getBarcodes().split(",")) {
                OrderCode orderCode = new OrderCode();
                orderCode.setCode(code);
                orderCodes.add(orderCode);
            }
        }
        listView = (SwipeListView) findViewById(R.id.codes);
        adapter = new OrderCodeAdapter(orderCodes, this, listView);
        listView.setAdapter(adapter);
        listView.setSwipeItemCallback(new ScanCodeSwipeCallback(this));
        // Added after the adapter is set, because addCode refreshes it.
        OrderCode scanned = getIntent().getParcelableExtra("orderCode");
        if (scanned != null) {
            addCode(scanned.getCode());
        }
    }

    private void addCode(String code) {
        if (StringUtils.isEmpty(code) || code.matches(NOT_A_CODE)) {
            Toast.makeText(this, R.string.prompt_code_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The duplicate test is exact, so two codes that differ only in case or spaces both stay.
        for (OrderCode orderCode : orderCodes) {
            if (orderCode.getCode().equals(code)) {
                Toast.makeText(this, R.string.prompt_code_existing, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        OrderCode orderCode = new OrderCode();
        orderCode.setCode(code);
        orderCode.setTime(new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date()));
        orderCodes.add(orderCode);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is added, so a cancelled scan leaves the list unchanged.
        if (requestCode == MipcaActivityCapture.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            addCode(data.getExtras().getString("result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                // The typed text comes back to inputHandler and passes through addCode just like a
                // scan.
                DialogUtils.showInputDialog(this, 7, getString(R.string.prompt_must_input_num), inputHandler);
                break;
            case R.id.scan:
                startActivityForResult(new Intent(this, MipcaActivityCapture.class), MipcaActivityCapture.REQUEST_CODE_SCAN);
                break;
            case R.id.save_code:
                // An empty list is never saved, so removing every code here leaves the event's
                // stored codes as they were.
                if (orderCodes.isEmpty()) {
                    Toast.makeText(this, R.string.prompt_no_code_save, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> codes = new ArrayList<String>();
                for (OrderCode orderCode : orderCodes) {
                    codes.add(orderCode.getCode());
                }
                event.setBarcodes(TextUtils.join(",", codes));
                // A stored event has an id above 0 and is updated; a new one is inserted.
                if (event.getId() > 0) {
                    eventDao.update(event);
                } else {
                    eventDao.insert(event);
                }
                // RESULT_OK tells a caller that waits for a result that codes were saved.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
