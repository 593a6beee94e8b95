package com.elbetia.ecu_r.util.touch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

public class ItemTouchCallback extends f.f_2 {

    private ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * 选中Item时候回调
     */
    @Override
    public void A(RecyclerView.b0 viewHolder, int actionState) {
        // 0 表示空闲状态
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchStateListener) {
                ((ItemTouchStateListener) viewHolder).onItemSelected();
            }
        }

        super.A(viewHolder, actionState);
    }

    /**
     * 滑动结束回调
     */
    @Override
    public void B(RecyclerView.b0 viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * ItemTouchHelper 停止移动时由框架调用，以便清除视图更改。
     */
    @Override
    public void c(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        super.c(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchStateListener) {
            ((ItemTouchStateListener) viewHolder).onItemClear();
        }
    }

    /**
     * 是否处理滑动事件 以及拖拽和滑动的方向 如果是列表类型的RecyclerView的只存在UP和DOWN，如果是网格类RecyclerView则还应该多有LEFT和RIGHT
     */
    @Override
    public int k(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        // UP | DOWN
        final int dragFlags = 3;
        // RIGHT
        final int swipeFlags = 8;
        return f.f_2.t(dragFlags, swipeFlags);
    }

    /**
     * 当Item被拖动的时候被回调 返回true表示需要处理移动后的处理，false不做处理
     */
    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.b0 viewHolder, RecyclerView.b0 target) {
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * 以下方法是在is...Enable的方法回调为true的时候来拖动和是否侧滑
     */
    // 长按拖动
    @Override
    public boolean q() {
        return true;
    }

    // 侧滑
    @Override
    public boolean r() {
        return false;
    }
}
