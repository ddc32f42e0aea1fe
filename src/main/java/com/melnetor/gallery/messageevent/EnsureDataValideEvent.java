package com.melnetor.gallery.messageevent;

/** The gallery list was (re)filled; tells whether it holds nothing. */
public class EnsureDataValideEvent {
    public final boolean mIsDataListEmpty;

    public EnsureDataValideEvent(boolean isDataListEmpty) {
        mIsDataListEmpty = isDataListEmpty;
    }
}
