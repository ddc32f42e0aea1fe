package com.melnetor.selfie.route;

/**
 * A route table: maps a route key to the class name of the activity it opens.
 */
public interface IProvider {
    /** Returns null for a key the table doesn't hold. */
    String build(String key);
}
