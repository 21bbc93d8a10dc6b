/*
 * Connects ItemTouchHelper gestures to listener callbacks: drags in any direction report moves,
 * horizontal swipes report a position and direction, and drag start and end are announced.
 * Long-press drag is off, so a drag begins only when the caller starts it on the helper. While a
 * drag is active, each redraw also hit-tests the dragged view's center and reports a move onto
 * whatever other item lies beneath it. The selected view is dimmed and enlarged during a drag and
 * faded during a swipe; both onSelectedChanged and clearView put it back.
 */
package cn.galvitra.plauncher.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.adapter.HomeScreenAdapter;

/**
 * 简化版的拖拽回调处理
 * 专门用于处理图标拖拽和交换
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final HomeScreenAdapter adapter;
    private final OnItemMoveListener moveListener;
    private final OnItemSwipeListener swipeListener;
    private final OnDragStartListener dragStartListener;

    /**
     * The dragged view is kept from drag start because the idle callback arrives without a view
     * holder.
     */
    private boolean isDragging = false;
    private View dragView = null;
    private Paint placeholderPaint;

    /**
     * onDragStart receives the adapter position at selection; onDragEnd fires once the selection
     * goes idle.
     */
    public interface OnDragStartListener {
        void onDragStart(int position);
        void onDragEnd();
    }

    public ItemTouchHelperCallback(HomeScreenAdapter adapter,
                                 OnItemMoveListener moveListener,
                                 OnItemSwipeListener swipeListener,
                                 OnDragStartListener dragStartListener) {
        this.adapter = adapter;
        this.moveListener = moveListener;
        this.swipeListener = swipeListener;
        this.dragStartListener = dragStartListener;

        placeholderPaint = new Paint();
        placeholderPaint.setStyle(Paint.Style.FILL);
        placeholderPaint.setColor(Color.argb(80, 200, 200, 200)); // 半透明灰色
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start only through an explicit ItemTouchHelper.startDrag call from elsewhere.
        return false; // 我们想自己控制拖拽触发
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true; // 启用滑动
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags are allowed in all four directions; swipes use START and END, which follow the
        // layout direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.START | ItemTouchHelper.END); // 滑动仅支持水平方向
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int fromPosition = viewHolder.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();

        // Returning false for the same position or no listener tells ItemTouchHelper no move took
        // place.
        if (fromPosition != toPosition && moveListener != null) {
            return moveListener.onItemMove(fromPosition, toPosition);
        }

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is passed on as is, so it can be NO_POSITION (−1) if the adapter has
        // pending changes.
        int position = viewHolder.getAdapterPosition();

        if (swipeListener != null) {
            swipeListener.onItemSwipe(position, direction);
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Super runs first so ItemTouchHelper's own selection handling happens before the visual
        // changes.
        super.onSelectedChanged(viewHolder, actionState);

        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            isDragging = true;

            // 获取正在拖拽的视图
            dragView = viewHolder != null ? viewHolder.itemView : null;

            // The position reported here is read at selection time, before any reordering.
            if (dragStartListener != null && viewHolder != null) {
                dragStartListener.onDragStart(viewHolder.getAdapterPosition());
            }

            // 为被拖拽的视图添加视觉反馈
            if (viewHolder != null) {
                // 70% opacity and 110% scale mark the lifted item; idle and clearView restore
                // them.
                viewHolder.itemView.setAlpha(0.7f);
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setScaleY(1.1f);
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // The restore and onDragEnd happen only for a drag that began here, so an idle state
            // after a swipe does not call onDragEnd.
            if (isDragging && dragView != null) {
                // 恢复视觉设置
                dragView.setAlpha(1.0f);
                dragView.setScaleX(1.0f);
                dragView.setScaleY(1.0f);

                if (dragStartListener != null) {
                    dragStartListener.onDragEnd();
                }
            }

            isDragging = false;
            dragView = null;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets alpha and scale for both drags and swipes, which also undoes the swipe fade.
        super.clearView(recyclerView, viewHolder);

        // 恢复视图外观
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);

        // 重绘RecyclerView
        recyclerView.invalidate();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, float dX, float dY,
                          int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 处理水平滑动效果
            final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            // The fade is linear in distance, e.g. dX 100 on a 200 px wide view gives alpha 0.5.
            viewHolder.itemView.setAlpha(alpha);
        }

        // The hit point is the dragged view's center after its offset, so a target is chosen by
        // where the icon's middle sits.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            // 处理拖拽中的视觉反馈（居中拖拽）
            View childView = recyclerView.findChildViewUnder(
                viewHolder.itemView.getLeft() + dX + viewHolder.itemView.getWidth() / 2,
                viewHolder.itemView.getTop() + dY + viewHolder.itemView.getHeight() / 2
            );

            if (childView != null) {
                RecyclerView.ViewHolder targetHolder = recyclerView.getChildViewHolder(childView);
                // Skips the dragged view itself when its center is still over its own slot.
                if (targetHolder != null && targetHolder.getAdapterPosition() != viewHolder.getAdapterPosition()) {
                    int fromPos = viewHolder.getAdapterPosition();
                    // This runs on every redraw while the center stays over a target, so the move
                    // listener can be called many times for the same pair until positions change.
                    int toPos = targetHolder.getAdapterPosition();
                    
                    // 确保位置有效
                    if (fromPos != RecyclerView.NO_POSITION && toPos != RecyclerView.NO_POSITION) {
                        // 触发实时重排
                        moveListener.onItemMove(fromPos, toPos);
                    }
                }
            }
        }
    }

    // 接口定义
    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public interface OnItemSwipeListener {
        void onItemSwipe(int position, int direction);
    }

    @Override
    public float getMoveThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A fraction of the view's size that must be covered before ItemTouchHelper checks for a
        // move target.
        return 0.5f; // 50%阈值触发移动
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The swipe must travel half the view's width before onSwiped fires on release.
        return 0.5f; // 50%阈值触发滑动
    }
}
