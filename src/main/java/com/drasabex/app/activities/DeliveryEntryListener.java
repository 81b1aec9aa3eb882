/*
 * The same as DeliveryEntryHintListener, but for OrdersOperationActivity, with all behaviour
 * inherited unchanged.
 */
package com.drasabex.app.activities;

/**
 * OK on the "please enter first" hint goes on to the entrance, as for a pickup.
 */
class DeliveryEntryListener extends PickupEntryHintListener {
    DeliveryEntryListener(OrdersOperationActivity activity) {
        super(activity);
    }
}
