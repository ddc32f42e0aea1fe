/*
 * Adds no members to the raw Queue type it extends.
 */
package com.cydelor.advanceditor.editbase.shop.async;

import java.util.Queue;

public interface TaskQueue extends Queue {
}
