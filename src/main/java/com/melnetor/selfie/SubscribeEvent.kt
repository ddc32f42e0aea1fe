package com.melnetor.selfie

/** Posted on the EventBus by the subscription flow; action "SUBSCRIBE_PAY_SUCCESS" when a payment went through. */
class SubscribeEvent(val action: String, val requestCode: Int)
