/*
 * Lists the events of the order passed in the Intent under the key "order". onCreate loads them
 * through the event DAO, sorts them with OrderEventComparator, reverses that order and hands the
 * list to OrderEventAdapter; when no event matches it shows a long toast instead and leaves the
 * list without an adapter.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.adapter.OrderEventAdapter;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.dao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;

import java.util.Collections;
import java.util.List;

public class OrderTimeAxisActivity extends BaseActivity {
    ListView listView;
    TextView headTitle;
    private Order order;
    private GenericDao<OrderEvent> eventRepository;
    private List<OrderEvent> events;
    private OrderEventAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_time_axis);
        order = getIntent().getParcelableExtra("order");
        eventRepository = DaoFactory.getOrderEventDao(this);
        listView = (ListView) findViewById(R.id.listView);
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText(R.string.view_tv_check_time_axis);
        findViewById(R.id.head_back).setOnClickListener(new OrderTimeAxisCloseListener(this));

        //运单事件
        events = eventRepository.query(null, "order_id=? and status=?", new String[]{order.getOrderId(), "1"}, null, null, null, null);
        Collections.sort(events, new OrderEventComparator(this));
        // Reversing after the sort leaves the list in the opposite of the comparator's order.
        Collections.reverse(events);
        if (events != null && events.size() > 0) {
            adapter = new OrderEventAdapter(this, events);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, R.string.prompt_no_detail_info, Toast.LENGTH_LONG).show();
        }

    }
}
