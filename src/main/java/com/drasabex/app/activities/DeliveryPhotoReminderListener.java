/*
 * The same as DeliveryPhotoPromptListener, but built for OrdersOperationActivity, with no
 * behaviour of its own.
 */
package com.drasabex.app.activities;

/**
 * The "please take the photos" prompt: it only tells, and OK closes it.
 */
class DeliveryPhotoReminderListener extends PickupPhotoPromptListener {
    DeliveryPhotoReminderListener(OrdersOperationActivity activity) {
        super(activity);
    }
}
