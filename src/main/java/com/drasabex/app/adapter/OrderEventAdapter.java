/*
 * Renders an order's events as a timeline. Each row shows an icon and a label chosen by the
 * event's mold, its address, its remark, its date and time, and a grid of attached photos. Photos
 * are fetched from the event file DAO on every bind, filtered by event id, and shown through a
 * PhotoGridAdapter. Tapping a photo opens it through FileItemClickListener. Row views are recycled
 * through a holder kept in the view tag.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;

import java.util.List;

public class OrderEventAdapter extends BaseAdapter {
    /**
     * Package-visible so that FileItemClickListener can use it to open the photo dialog.
     */
    Context context;

    private List<OrderEvent> events;
    /**
     * Obtained once in the constructor and reused for every row's file query.
     */
    private HibernateDao.GenericDao<EventFile> fileDao;

    public OrderEventAdapter(Context context, List<OrderEvent> events) {
        this.context = context;
        this.events = events;
        this.fileDao = DaoFactory.getEventFileDao(context);
    }

    public int getCount() {
        // A null event list yields zero rows, so the list asks for no items.
        return this.events != null ? this.events.size() : 0;
    }

    public Object getItem(int i) {
        return this.events.get(i);
    }

    public long getItemId(int i) {
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderEvent event = this.events.get(i);

        TimeAxisViewHolder holder;
        if (view == null) {
            holder = new TimeAxisViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_order_time_axis, null);
            holder.flagImage = (ImageView) view.findViewById(R.id.flag_img);
            holder.flagText = (TextView) view.findViewById(R.id.flag_tv);
            holder.addressView = (TextView) view.findViewById(R.id.address);
            holder.remarkView = (TextView) view.findViewById(R.id.remark);
            holder.dateView = (TextView) view.findViewById(R.id.time1);
            holder.timeView = (TextView) view.findViewById(R.id.time2);
            holder.picGrid = (GridView) view.findViewById(R.id.pic_gv);
            holder.remarkLayout = (LinearLayout) view.findViewById(R.id.remark_ll);
            holder.photosLayout = (LinearLayout) view.findViewById(R.id.photos_ll);
            view.setTag(holder);
        } else {
            holder = (TimeAxisViewHolder) view.getTag();
        }

        // getMold() must not be null. Each of the six known molds maps to an icon and a label, and
        // four of them (halfway, pickupSign, deliverySign, confirm) share the halfway icon.
        if (event.getMold().equals("pickup")) {
            holder.flagImage.setBackgroundResource(R.drawable.icon_pickup);
            holder.flagText.setText(R.string.view_tv_confirm_pickup);
        } else if (event.getMold().equals("halfway")) {
            holder.flagImage.setBackgroundResource(R.drawable.icon_halfway);
            holder.flagText.setText(R.string.view_tv_halfway_event);
        } else if (event.getMold().equals("delivery")) {
            holder.flagImage.setBackgroundResource(R.drawable.icon_delivery);
            holder.flagText.setText(R.string.view_tv_confirm_delivery);
        } else if (event.getMold().equals("pickupSign")) {
            holder.flagImage.setBackgroundResource(R.drawable.icon_halfway);
            holder.flagText.setText(R.string.view_tv_pickup_enter);
        } else if (event.getMold().equals("deliverySign")) {
            holder.flagImage.setBackgroundResource(R.drawable.icon_halfway);
            holder.flagText.setText(R.string.view_tv_delivery_enter);
        } else if (event.getMold().equals("confirm")) {
            holder.flagImage.setBackgroundResource(R.drawable.icon_halfway);
            holder.flagText.setText(R.string.prompt_order_confirm);
        }

        // An empty string is set explicitly so that a recycled row does not keep the previous
        // event's address; the remark below works the same way.
        if (!StringUtils.isEmpty(event.getAddress())) {
            holder.addressView.setText("" + event.getAddress());
        } else {
            holder.addressView.setText("");
        }

        if (!StringUtils.isEmpty(event.getRemark())) {
            holder.remarkView.setText("" + event.getRemark());
        } else {
            holder.remarkView.setText("");
        }

        // time is stored as "date time"; split it across the two time views
        if (!StringUtils.isEmpty(event.getEventTime())) {
            // Needs at least one space. For "A B" the date view gets "A" and the time view gets
            // "B"; with no space, index 1 is out of range.
            String dateTime[] = event.getEventTime().split(" ");
            holder.dateView.setText(dateTime[0]);
            holder.timeView.setText(dateTime[1]);
        }

        // Selects this event's files whose mold is not "3", passing both values as bound
        // arguments. The query is repeated each time the row is bound.
        List<EventFile> fileList = fileDao.query(null, "event_id=? and mold<>?", new String[]{"" +
                event.getId(), "3"}, null, null, null, null);
        if (fileList.size() > 0) {
            holder.photosLayout.setVisibility(View.VISIBLE);

            // A new grid adapter is built on every bind, so a recycled row's grid shows only this
            // event's files.
            final PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(context, fileList, false, event.getMold());
            holder.picGrid.setAdapter(photoGridAdapter);
            // The click listener gets the same fileList, so a tapped grid position picks the
            // matching file.
            holder.picGrid.setOnItemClickListener(new FileItemClickListener(this, fileList));
        } else {
            // With no files, GONE removes the whole photo section from the layout instead of
            // leaving empty space.
            holder.photosLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    private class TimeAxisViewHolder {
        ImageView flagImage;
        TextView flagText;
        TextView addressView;
        TextView remarkView;
        TextView dateView;
        TextView timeView;
        GridView picGrid;
        LinearLayout remarkLayout;
        LinearLayout photosLayout;
    }
}
