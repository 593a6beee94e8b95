/*
 * Draws coloured divider lines between the cells of a RecyclerView grid. getItemOffsets reserves
 * dividerSize pixels on the right and bottom of each cell, using the span count and the item's
 * adapter position to let last-row and last-column cells drop one edge; onDraw then paints a strip
 * of that width to the right of and below every laid-out child. Both paths share dividerSize and
 * one Paint, and layout managers other than the two grid kinds get the full right and bottom
 * offset on every item.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int dividerSize = 1;

    private Paint paint;

    private Rect bounds = new Rect(0, 0, 0, 0);

    /**
     * Sizes of zero or less keep the default of 1 pixel.
     */
    public DividerItemDecoration(Context mContext, @ColorInt int color, int dividerSize) {
        if(dividerSize > 0) {
            this.dividerSize = dividerSize;
        }
        paint = new Paint();
        paint.setColor(color);
    }

    /**
     * Returns -1 for any manager that is neither a grid nor a staggered grid; the row and column
     * checks then fall through to false without using it.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * For a GridLayoutManager with span 3, positions 2, 5 and 8 end their rows. For a horizontal
     * staggered grid the count is cut down to a multiple of the span and items past it count as
     * the last column: 7 items with span 3 gives 6, so only position 6.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    /**
     * Uses the same round-down for a grid: with 7 items and span 3 only position 6 qualifies,
     * while with 6 items the cut leaves 6 and no position reaches it, so no cell loses its bottom
     * offset.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Divider size is reserved on the right and bottom of each cell; the last column gives up
        // its right edge and the last row its bottom edge.
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        int pos = parent.getChildAdapterPosition(view);

        // The last row is checked first: it gives up its bottom edge, so a cell in both the last
        // row and the last column still keeps a right offset.
        if (isLastRow(parent, pos, spanCount, childCount))
        {
            outRect.set(0, 0, dividerSize, 0);
        } else if (isLastColumn(parent, pos, spanCount, childCount))// 如果是最后一列，则不需要绘制右边
        {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    /**
     * Each vertical strip runs the parent's full padded height, starting just past the child's
     * right margin.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            // The one bounds Rect is overwritten for every child and reused across draws.
            bounds.set(left, top, right, bottom);
            c.drawRect(bounds, paint);
        }
    }

    /**
     * Each horizontal strip spans the parent's full padded width, just below the child's bottom
     * margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            bounds.set(left, top, right, bottom);
            c.drawRect(bounds, paint);
        }
    }
}
