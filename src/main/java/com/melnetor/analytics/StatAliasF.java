/*
 * Adds nothing; calls through this name reach StatHelper's static methods.
 */
package com.melnetor.analytics;

public class StatAliasF extends StatHelper {
}
