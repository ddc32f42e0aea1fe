package com.cydelor.challenge.base;

/** A long-pressed row: its position and where on screen it was pressed. */
public interface OnItemLongClickListener {
    void onClick(int position, float x, float y);
}
