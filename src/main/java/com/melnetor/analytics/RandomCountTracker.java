/*
 * Reports the held count as the "count" parameter of filter_random_count, then resets it to zero.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.HashMap;

public class RandomCountTracker {

    private int count = 0;

    public void flushRandomCount(Context context) {
        if (count == 0) {
            return;
        }

        // Counts above 100 are bucketed: 150 becomes "100+" and 100 stays "100". A count of zero
        // returned early above, so nothing is sent.
        String countEvent = count > 100 ? "100+" : "" + count;
        HashMap<String, String> params = new HashMap<>();
        params.put("count", countEvent);

        StatApi.onEvent(context, "filter_random_count", params);
        count = 0;
    }
}
