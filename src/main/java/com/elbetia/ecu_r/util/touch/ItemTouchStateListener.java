/*
 * Implemented by view holders so ItemTouchCallback can highlight them on pickup and reset them
 * afterwards.
 */
package com.elbetia.ecu_r.util.touch;

public interface ItemTouchStateListener {
    // 手指按下
    void onItemSelected();

    // 手指抬起
    void onItemClear();
}
