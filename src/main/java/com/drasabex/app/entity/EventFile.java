/*
 * Describes one stored file of an order event as a plain mapped row. EntityDbHelper turns the
 * class into the table event_file, uses @Column to store path as file_path, and names the rest in
 * snake_case, such as file_key and upload_status. toString lists every field for logging.
 */
package com.drasabex.app.entity;

import com.drasabex.app.db.hibernate.annotation.Column;
import com.drasabex.app.db.hibernate.annotation.Table;

/**
 * A file of an order event: a photo or a voice note. path is the local file; uploadStatus is 99
 * while it waits for upload and 100 once uploaded. type 5 marks a damage photo, 7 an added one;
 * mold 1 goods, 2 bill, 3 voice, 4 other.
 */
@Table(name = "event_file")
public class EventFile {
    /**
     * Not a column: EntityDbHelper leaves id out and writes the _id INTEGER key in its place.
     */
    int id;
    String orderId;
    /**
     * Stored as event_id INTEGER, while orderId goes to order_id TEXT; together they tie the file
     * to one event of one order.
     */
    int eventId;
    /**
     * Without this annotation the column would be named path.
     */
    @Column(name = "file_path")
    String path;
    String url;
    String fileKey;
    String displayName;
    String title;
    int type;
    int mold;
    /**
     * An int field starts at 0, which is neither 99 nor 100, until it is set.
     */
    int uploadStatus;
    /**
     * Stored as duration INTEGER and 0 until set.
     */
    int duration;

    public EventFile() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMold() {
        return mold;
    }

    public void setMold(int mold) {
        this.mold = mold;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    @Override
    public String toString() {
        // Prints every field in declaration order, with nulls shown as "null", e.g.
        // EventFile{id=3, orderId=null, eventId=0, ...}.
        return "EventFile{" +
                "id=" + id +
                ", orderId=" + orderId +
                ", eventId=" + eventId +
                ", path=" + path +
                ", url=" + url +
                ", fileKey=" + fileKey +
                ", displayName=" + displayName +
                ", title=" + title +
                ", type=" + type +
                ", mold=" + mold +
                ", uploadStatus=" + uploadStatus +
                ", duration=" + duration +
                "}";
    }
}
