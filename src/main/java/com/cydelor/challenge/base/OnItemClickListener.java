package com.cydelor.challenge.base;

/** A tapped row: its position and the id of the tapped view. */
public interface OnItemClickListener {
    void onClick(int position, int resId);
}
