/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UpdateResponse), which is not served here: the
 * answer of an update check, which the app only keeps in a field.
 */
package com.umeng.update;

public class UpdateResponse {
}
