/*
 * Binds the photo prompt to OrdersOperationActivity with no behaviour beyond its parent's.
 */
package com.drasabex.app.activities;

/**
 * The "please take the photos" prompt: it only tells, and OK closes it.
 */
class PickupPhotoReminderListener extends PickupPhotoPromptListener {
    PickupPhotoReminderListener(OrdersOperationActivity activity) {
        super(activity);
    }
}
