/*
 * Gives a raw-typed Queue its own type name and adds no members.
 */
package com.cydelor.shop.async;

import java.util.Queue;

public interface TaskQueue extends Queue {
}
