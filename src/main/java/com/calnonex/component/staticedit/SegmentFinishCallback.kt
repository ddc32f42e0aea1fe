/*
 * Logs a fixed "finish handle Segment" message under the edit_param tag whenever it is invoked.
 */
package com.calnonex.component.staticedit

import com.cydelor.common.utils.Logger

private object SegmentFinishCallback : () -> Unit {
    override fun invoke() {
        Logger.log("edit_param", "finish handle Segment")
    }
}
