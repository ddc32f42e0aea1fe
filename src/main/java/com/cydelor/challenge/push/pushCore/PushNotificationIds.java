package com.cydelor.challenge.push.pushCore;

/** Ids of the community's notifications: chat, dating, friend list, like. */
public class PushNotificationIds {
    public static final int[] NOTIFICATION_IDS = {7101, 7102, 7103, 7104};
}
