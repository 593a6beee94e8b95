/*
 * Receives adapter positions from ItemTouchCallback when an item is dragged to a new place or
 * dismissed.
 */
package com.elbetia.ecu_r.util.touch;

public interface ItemTouchListener {

    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
