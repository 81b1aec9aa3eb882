/*
 * Passes the OrderOperationActivity and the dialog items to PickupPhoneChoiceListener and changes
 * nothing of its behaviour.
 */
package com.drasabex.app.activities;

/**
 * The contact's two numbers and "关闭", as for a pickup contact.
 */
class DeliveryPhoneChoiceListener extends PickupPhoneChoiceListener {
    DeliveryPhoneChoiceListener(OrderOperationActivity activity, CharSequence[] items) {
        super(activity, items);
    }
}
