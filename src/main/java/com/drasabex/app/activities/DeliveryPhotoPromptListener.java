/*
 * Inherits everything from PickupPhotoPromptListener. Only the OrderOperationActivity type of its
 * argument is its own.
 */
package com.drasabex.app.activities;

/**
 * The "please take the photos" prompt: it only tells, and OK closes it.
 */
class DeliveryPhotoPromptListener extends PickupPhotoPromptListener {
    DeliveryPhotoPromptListener(OrderOperationActivity activity) {
        super(activity);
    }
}
