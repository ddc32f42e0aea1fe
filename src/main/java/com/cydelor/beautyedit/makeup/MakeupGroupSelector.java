/*
 * Records, for each region, which makeup groups have been picked. A group is a comma-separated
 * list of ids. recordSelection finds the first group containing the id and records it once in that
 * region's MakeupIndex.
 */
package com.cydelor.beautyedit.makeup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MakeupGroupSelector {

    /**
     * An id belongs to the first group that lists it.
     */
    String[] groupIds = {
            "2,7,8,107,108",
            "9,10",
            "101",
            "5",
            "3,28,103,78,104,105",
            "75,106,109,110,111"
    };

    public LinkedList<Object> items = new LinkedList<Object>();
    public Map<String, MakeupIndex> selections = new HashMap<String, MakeupIndex>();

    public MakeupGroupSelector() {
    }

    public boolean recordSelection(String regionId, String makeupId) {
        MakeupIndex index = selections.get(regionId);
        if (index == null) {
            index = new MakeupIndex();
        }

        int hit = -1;
        for (int ii = 0; ii < groupIds.length; ++ii) {
            if (matchesId(groupIds[ii], makeupId, true)) {
                // The first time a group is hit for this region, it gets a count of 1 and is
                // appended to names.
                if (index.nameIndex.get(groupIds[ii]) == null) {
                    index.nameIndex.put(groupIds[ii], 1);
                    index.names.add(groupIds[ii]);
                }
                hit = ii;
                break;
            }
        }
        selections.put(regionId, index);

        // Returns true when the id matches no group; otherwise returns whether that group's stored
        // count equals 1.
        return hit > -1 ? (index.nameIndex.get(groupIds[hit]) == 1) : true;
    }

    private boolean matchesId(String srcId, String makeupId, boolean isgroup) {
        if (isgroup) {
            // Matching is by exact string, so "10" matches "9,10" but not "101".
            String[] idArray = srcId.split(",");
            for (int ii = 0; ii < idArray.length; ++ii) {
                if (idArray[ii].equals(makeupId)) {
                    return true;
                }
            }
            return false;
        } else {
            return srcId.equals(makeupId);
        }
    }
}
