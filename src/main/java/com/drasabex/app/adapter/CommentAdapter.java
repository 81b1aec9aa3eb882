/*
 * Shows evaluations as rows inflated from item_comment, and reuses recycled views through a holder
 * kept in the view's tag. Each row shows the serial number, company name, content, and a time
 * value split into a date part and a clock part. A field that StringUtils.isEmpty reports as empty
 * is written as blank text, so a recycled row never keeps the previous row's value.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.Evaluation;
import com.drasabex.app.utils.StringUtils;

import java.util.List;

/**
 * 描述: 评价列表
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private List<Evaluation> comments = null;

    /**
     * Keeps the caller's list itself, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public CommentAdapter(List<Evaluation> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    /**
     * The list must be non-null, because its size is read without a check.
     */
    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Evaluation comment = comments.get(position);
        CommentViewHolder holder;
        // A new view gets its holder stored as the tag, and a recycled view reads it back. For
        // this reason every text view below is set on both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            holder = new CommentViewHolder();
            holder.serialNoText = (TextView) convertView.findViewById(R.id.serial_No);
            holder.companyNameText = (TextView) convertView.findViewById(R.id.company_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.time1);    //日期
            holder.timeText = (TextView) convertView.findViewById(R.id.time2);    //时间
            holder.contentText = (TextView) convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        if (!StringUtils.isEmpty(comment.getSerialNo())) {
            holder.serialNoText.setText(comment.getSerialNo());
        } else {
            holder.serialNoText.setText("");
        }

        if (!StringUtils.isEmpty(comment.getContent())) {
            holder.contentText.setText(comment.getContent());
        } else {
            holder.contentText.setText("");
        }
        if (!StringUtils.isEmpty(comment.getCompanyName())) {
            holder.companyNameText.setText(comment.getCompanyName());
        } else {
            holder.companyNameText.setText("");
        }
        // The time is split on spaces and the first two parts are used: "day clock" puts "day" in
        // the date view and "clock" in the time view. A non-empty value needs at least one space,
        // because time[1] is read.
        if (!StringUtils.isEmpty(comment.getTime())) {
            String[] time = comment.getTime().split(" ");
            holder.dateText.setText(time[0]);
            holder.timeText.setText(time[1]);
        } else {
            holder.dateText.setText("");
            holder.timeText.setText("");
        }

        return convertView;
    }


    /**
     * Caches the row's five text views so that rebinding a recycled row skips findViewById.
     */
    private class CommentViewHolder {
        TextView serialNoText;
        TextView companyNameText;
        TextView contentText;
        TextView dateText;
        TextView timeText;
    }

}
