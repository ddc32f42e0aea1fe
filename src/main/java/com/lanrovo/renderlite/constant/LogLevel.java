package com.lanrovo.renderlite.constant;

/**
 * The render engine's log levels.
 */
public enum LogLevel {
    NONE(0),
    ERROR(1),
    DEBUG(2);

    public final int level;

    LogLevel(int level) {
        this.level = level;
    }
}
