/*
 * Connects RecyclerView touch gestures to ItemTouchListener. Long-press drags up or down are
 * passed to onItemMove with adapter positions. Swipes would go to onItemDismiss, but
 * isItemViewSwipeEnabled returns false, so user swipes are not started. View holders that
 * implement ItemTouchStateListener are told when they are picked up and when their view is
 * cleared.
 */
package com.elbetia.ecu_r.util.touch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * 选中Item时候回调
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 表示空闲状态
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only view holders that implement the interface get the highlight callback; others
            // are dragged without it.
            if (viewHolder instanceof ItemTouchStateListener) {
                ((ItemTouchStateListener) viewHolder).onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 滑动结束回调
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only reached if swiping is turned on, since isItemViewSwipeEnabled returns false.
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * ItemTouchHelper 停止移动时由框架调用，以便清除视图更改。
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called after the base class resets the view, so the holder can undo the highlight from
        // onItemSelected.
        if (viewHolder instanceof ItemTouchStateListener) {
            ((ItemTouchStateListener) viewHolder).onItemClear();
        }
    }

    /**
     * 是否处理滑动事件 以及拖拽和滑动的方向 如果是列表类型的RecyclerView的只存在UP和DOWN，如果是网格类RecyclerView则还应该多有LEFT和RIGHT
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // UP | DOWN
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // RIGHT
        final int swipeFlags = ItemTouchHelper.RIGHT;
        // Drag flags allow vertical moves only, for a linear list; the swipe flag is right only.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 当Item被拖动的时候被回调 返回true表示需要处理移动后的处理，false不做处理
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read before the listener runs, and the listener is expected to reorder the
        // adapter data and notify it.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true reports the move as done, so the helper keeps dragging from the target's
        // position.
        return true;
    }

    /**
     * 以下方法是在is...Enable的方法回调为true的时候来拖动和是否侧滑
     */
    // 长按拖动
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    // 侧滑
    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is off, so the right swipe flag has no effect.
        return false;
    }
}
