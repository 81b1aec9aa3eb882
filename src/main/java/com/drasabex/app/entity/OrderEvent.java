/*
 * A plain data row that the Table annotation maps to order_event, with one field per column and
 * only getters and setters. UploadManager's SQL selects rows of this table by order_id, mold and
 * status, so those three values decide which events count as sent for an order.
 */
package com.drasabex.app.entity;

import com.drasabex.app.db.hibernate.annotation.Table;

/**
 * An event recorded on an order: its mold (confirm, pickupSign, pickup, deliverySign, delivery,
 * halfway), place and time. status is 0 until the server has taken it, then 1; orderId is the order's
 * local id.
 */
@Table(name = "order_event")
public class OrderEvent {
    /**
     * UploadManager.store copies this id into each EventFile's eventId, so an event saved with id
     * still 0 gives its files eventId 0.
     */
    int id;
    /**
     * UploadManager.store also copies orderId into every EventFile it creates for this event.
     */
    String orderId;
    /**
     * UploadManager passes the mold to Order.moveOneStep and uses it in the SQL that marks events
     * sent, so a mold string that differs by case or spelling matches nothing.
     */
    String mold;
    int status;
    String eventKey;
    /**
     * UploadManager passes eventTime to Order.moveOneStep along with the mold.
     */
    String eventTime;
    /**
     * The coordinates are primitive doubles, so an event saved without a location holds 0.0 rather
     * than null.
     */
    double latitude;
    double longitude;
    String address;
    /**
     * UploadManager sends the remark to the server as its own argument, next to the event itself.
     */
    String remark;
    String operator;
    String barcodes;
    /**
     * damaged and abnormal are primitives, so they read false until they are set.
     */
    boolean damaged;
    boolean abnormal;
    int flag;

    public OrderEvent() {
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

    public String getMold() {
        return mold;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(String barcodes) {
        this.barcodes = barcodes;
    }

    public boolean isDamaged() {
        return damaged;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
