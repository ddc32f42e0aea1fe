/*
 * Holds the identity of a render tool: a tool id, a native engine id and a priority used for
 * ordering. Equality and hashing use only the two ids, while compareTo uses only priority, so
 * ToolIds with the same priority compare as zero yet can be unequal. The three deprecated group
 * flags are fixed at construction from the group arrays, and since those arrays are empty, every
 * flag is false.
 */
package com.cydelor.render.tool;

import java.util.Arrays;

public interface ToolIds {
    @Deprecated
    public static final int[] groupA = {};
    @Deprecated
    public static final int[] groupB = {};
    @Deprecated
    public static final int[] groupC = {};

    public static final class ToolId implements Comparable {
        public int toolId = 0;
        public int nativeId = 0; // native tool id
        public int priority = 0; // priority used for sort

        @Deprecated
        public final boolean inGroupA;
        @Deprecated
        public final boolean inGroupB;
        @Deprecated
        public final boolean inGroupC;

        public ToolId(int toolId, int nativeId, int priority) {
            this.toolId = toolId;
            this.nativeId = nativeId;
            this.priority = priority;
            inGroupA = containsId(toolId, groupA);
            inGroupB = containsId(toolId, groupB);
            inGroupC = containsId(toolId, groupC);
        }

        private boolean containsId(int tool, int[] ids) {
            for (int i : ids) {
                if (i == tool) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final int compareTo(Object other) {
            ToolId that = (ToolId) other;
            // Orders by ascending priority: priorities 3 and 10 give -7, so the first sorts
            // earlier.
            return this.priority - that.priority;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ToolId that = (ToolId) obj;
            return this.toolId == that.toolId && this.nativeId == that.nativeId;
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(new int[]{toolId, nativeId});
        }

        @Override
        public String toString() {
            return "ID{" +
                    "toolID=" + toolId +
                    ", nativeID=" + nativeId +
                    ", priority=" + priority +
                    '}';
        }
    }
}
