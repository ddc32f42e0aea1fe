package com.melnetor.onevent;

/**
 * Base of the event-name holders of each app version (OnEvent_2_60...).
 */
public class OnEventBase {
}
