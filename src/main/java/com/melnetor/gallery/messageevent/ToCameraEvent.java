package com.melnetor.gallery.messageevent;

/** The gallery's camera item was tapped. */
public class ToCameraEvent {
}
