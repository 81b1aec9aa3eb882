/*
 * The same as DeliveryPhoneChoiceListener, but built for OrdersOperationActivity; the items are
 * passed on unchanged.
 */
package com.drasabex.app.activities;

/**
 * The contact's two numbers and "关闭", as for a pickup contact.
 */
class DeliveryPhoneDialogListener extends PickupPhoneChoiceListener {
    DeliveryPhoneDialogListener(OrdersOperationActivity activity, CharSequence[] items) {
        super(activity, items);
    }
}
