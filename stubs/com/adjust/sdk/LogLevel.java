/* Stand-in for Adjust's LogLevel (the SDK's own spelling of SUPRESS is kept). */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
