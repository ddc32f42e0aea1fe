package com.melnetor.gallery.messageevent;

/** The gallery list switched between normal and edit (select to delete) mode. */
public class ModeEvent {
    private final boolean normalMode;
    private final boolean emptyList;

    public ModeEvent(boolean normalMode, boolean emptyList) {
        this.normalMode = normalMode;
        this.emptyList = emptyList;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    /** Nothing is selected for deletion. */
    public boolean isEmptyList() {
        return emptyList;
    }
}
