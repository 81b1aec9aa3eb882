/*
 * An immutable pair of an order and a result code, both fixed at construction; receivers branch on
 * getCode() to tell the cases apart.
 */
package com.drasabex.app.entity;

/**
 * EventBus event about an order: code 906 (deleted on the server), 908 (warehouse orders synced),
 * 909 and 911 (pushed orders), 912 (event submitted).
 */
public class OrderHolder {
    private final Order order;
    private final int code;

    public OrderHolder(Order order, int code) {
        this.order = order;
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
