/*
 * Thin wrappers over android.util.Log at the debug, error, info, verbose and warning levels, each
 * available with or without a Throwable. Every method forwards a message only when LOG_SWITCH is
 * true and the message is non-null, so with the switch declared false every call is silent.
 * Callers still pay for building their message strings, because the check happens inside these
 * methods.
 */
package com.elvivia.tva.utils;

import android.util.Log;

/**
 * Has only static members and no instance state; callers use it as ElviviaLog.d(tag, msg) and the
 * like.
 */
public final class ElviviaLog {

    /**
     * Declared as a boxed Boolean, so it is not a compile-time constant: each call unboxes and
     * tests it at runtime instead of the branch being removed at compile time.
     */
    public static final Boolean LOG_SWITCH = false;

    /**
     * Send a DEBUG log message
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        // Both conditions must hold: a null message is dropped even when logging is on, and the
        // tag is passed through unchecked.
        if (LOG_SWITCH && msg != null) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (LOG_SWITCH && msg != null) {
            // The Throwable is forwarded as given; only msg is null-checked, so a call with a null
            // message and a real exception logs nothing.
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Send a ERROR log message
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            // Error level uses the same gate as debug, so with the switch off, errors are
            // suppressed too.
            Log.e(tag, msg);
        }
    }

    /**
     * Send a ERROR log message and log the exception
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_SWITCH && msg != null) {
            // As with the other overloads, the exception is logged only together with a non-null
            // message.
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Send an INFO log message
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            // Info level passes through under the same switch and null-message rule.
            Log.i(tag, msg);
        }
    }

    /**
     * Send an INFO log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (LOG_SWITCH && msg != null) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Send an VERBOSE log message
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            // Verbose output follows the same gate; with the switch off, nothing reaches Logcat at
            // any level.
            Log.v(tag, msg);
        }
    }

    /**
     * Send a VERBOSE log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (LOG_SWITCH && msg != null) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Send an WARNING log message
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (LOG_SWITCH && msg != null) {
            // Warning level is used by VASTParser to report tracking event names it skips, so
            // those reports appear only when the switch is on.
            Log.w(tag, msg);
        }
    }

    /**
     * Send a WARNING log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. Usually this is the class name of which the log call is in
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (LOG_SWITCH && msg != null) {
            // The three-argument warning form mirrors the others: tag and Throwable go to Log
            // unchanged.
            Log.w(tag, msg, tr);
        }
    }
}
