/*
 * Binds a list of log entries to list rows, and each row shows the type, the formatted time and
 * the content. Rows are recycled. A newly inflated row has its three text views cached in a holder
 * stored as the view tag, and later binds reuse that holder instead of looking the views up again.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.LogEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogInfoAdapter extends BaseAdapter {

    private ArrayList<LogEntity> items;
    private Context context;
    private Date date;
    /**
     * The pattern gives zero-padded fields and a 24-hour clock; SimpleDateFormat uses the device's
     * default locale and time zone.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LogInfoAdapter(ArrayList<LogEntity> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LogEntity entity = items.get(position);
        LogViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout params declared on the row's root
            // element are not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_log_info, null);
            holder = new LogViewHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (LogViewHolder) convertView.getTag();
        }
        holder.typeView.setText(entity.getType());
        // The date field is shared scratch state that is overwritten on every bind.
        date = new Date(entity.getTime());
        holder.timeView.setText(df.format(date));
        holder.contentView.setText(entity.getContent());

        return convertView;
    }

    private class LogViewHolder {
        TextView typeView;
        TextView timeView;
        TextView contentView;
    }
}
