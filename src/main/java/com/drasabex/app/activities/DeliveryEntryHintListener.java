/*
 * Adds nothing of its own: all behaviour comes from PickupEntryHintListener, given an
 * OrderOperationActivity.
 */
package com.drasabex.app.activities;

/**
 * OK on the "please enter first" hint goes on to the entrance, as for a pickup.
 */
class DeliveryEntryHintListener extends PickupEntryHintListener {
    DeliveryEntryHintListener(OrderOperationActivity activity) {
        super(activity);
    }
}
