/*
 * Keeps the cell count and the shoot cell's position in step. getCount adds one cell only when
 * editable, and getView treats position files.size() as the shoot cell, which therefore exists
 * only in an editable grid. For example, three files in an editable grid give four cells, with the
 * shoot cell at position 3. Cells are reused between the two kinds, so every cell sets the
 * visibility of the shoot view.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * The photos of an event in a grid (item_gridview), each from its file on the device or else
 * from its address. An editable grid ends with a cell that takes a new photo.
 */
public class PhotoGridAdapter extends BaseAdapter {
    final Context context;
    final List<EventFile> files;
    final boolean editable;
    final String eventType;

    public PhotoGridAdapter(Context context, List<EventFile> files, boolean editable, String eventType) {
        this.context = context;
        this.files = files;
        this.editable = editable;
        this.eventType = eventType;
    }

    @Override
    public int getCount() {
        return files.size() + (editable ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The shoot cell has no file, so its item is null.
        return position < files.size() ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
        TextView title = (TextView) convertView.findViewById(R.id.textView);
        View shoot = convertView.findViewById(R.id.tv_shoot);
        if (position == files.size()) {
            image.setImageResource(R.drawable.have_photo);
            // The title is cleared because this cell may be a recycled file cell that still holds
            // a photo title.
            title.setText("");
            shoot.setVisibility(View.VISIBLE);
            return convertView;
        }
        shoot.setVisibility(View.GONE);
        EventFile file = files.get(position);
        String path = file.getPath();
        // A null path, or a file no longer on the device, falls back to the file's url.
        String uri = path != null && new File(path).exists() ? "file://" + path : file.getUrl();
        ImageLoader.getInstance().displayImage(uri, image);
        title.setText(StringUtils.isEmpty(file.getTitle()) ? "" : file.getTitle());
        return convertView;
    }
}
