package com.lanrovo.renderlite.constant;

/**
 * Ids of the engine's tools (effects).
 */
public interface ToolIds {
    /**
     * One tool the engine runs: its tool type, the engine's id for it and its place in the order
     * tools are applied.
     */
    final class ToolId {
        public int tool;
        public int content;
        public int priority;

        public ToolId(int tool, int content, int priority) {
            this.tool = tool;
            this.content = content;
            this.priority = priority;
        }

        @Override
        public String toString() {
            return "ToolId{tool=" + tool + ", content=" + content + ", priority=" + priority + '}';
        }
    }
}
