/*
 * Drives drag and drop of launcher items on a home-screen RecyclerView laid out in a grid by
 * HomeLayoutManager. startDrag records the view, the item and its adapter position and plays a
 * pick-up scale animation. handleDragMove then swaps adapter positions while the pointer passes
 * over other items. handleDrop maps the final screen point to a free grid cell, writes that cell
 * into the item, saves it and compacts the layout; endDrag then restores the view and clears the
 * shared drag state. Cell size and spacing are cached by updateGridInfo and feed every cell and
 * pixel calculation, and listeners hear of start, move, swap, end and drop.
 */
package cn.galvitra.plauncher.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.adapter.HomeScreenAdapter;
import cn.galvitra.plauncher.layout.HomeLayoutManager;
import cn.galvitra.plauncher.model.LauncherItem;

import java.util.List;

public class DragDropHelper {
    
    private static final String TAG = "DragDropHelper";
    
    private RecyclerView recyclerView;
    private HomeLayoutManager layoutManager;
    private HomeScreenAdapter adapter;
    private LauncherDataManager dataManager;
    
    // 拖拽状态管理
    private View dragView;
    /**
     * A null dragView means no drag is active, and every drag handler returns early in that case.
     * dragStartPosition follows the item as swaps move it, so it holds the item's current adapter
     * position rather than the one where the drag began.
     */
    private LauncherItem draggingItem;
    private int dragStartPosition = -1;
    /**
     * Screen coordinates: the start point comes from the dragged view's getLocationOnScreen, and
     * the current point from the raw x and y passed to handleDragMove.
     */
    private Point dragStartPoint = new Point();
    private Point dragCurrentPoint = new Point();
    
    // 拖拽动画
    private ValueAnimator dragAnimator;
    /**
     * True while the pick-up scale animation runs; startDrag refuses to begin a new drag until it
     * clears.
     */
    private boolean isAnimating = false;
    
    // 网格信息
    private int cellWidth;
    /**
     * Cached copies of the layout manager's cell size and spacing. They stay zero until
     * updateGridInfo finds a layout manager, and stale values skew findDropCell,
     * calculateItemBounds and drawDragPreview.
     */
    private int cellHeight;
    private int horizontalSpacing;
    private int verticalSpacing;
    
    // 回调接口
    public interface OnDragListener {
        /**
         * onDragEnd receives the item's current position after any swaps, not the position where
         * the drag began.
         */
        void onDragStart(LauncherItem item, int position);
        void onDragMove(LauncherItem item, Point position);
        void onDragEnd(LauncherItem item, int position);
        void onPositionSwapped(LauncherItem item1, LauncherItem item2, int pos1, int pos2);
    }
    
    /**
     * cellX and cellY are a grid column and row that have already been clamped to the grid and
     * checked as free.
     */
    public interface OnDropListener {
        void onDrop(LauncherItem item, int cellX, int cellY);
    }
    
    private OnDragListener dragListener;
    private OnDropListener dropListener;
    
    /**
     * The RecyclerView must already have its HomeLayoutManager and HomeScreenAdapter set. The
     * casts throw ClassCastException for other types, and a missing one leaves the field null, so
     * most methods return early.
     */
    public DragDropHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = (HomeLayoutManager) recyclerView.getLayoutManager();
        this.adapter = (HomeScreenAdapter) recyclerView.getAdapter();
        
        // 获取网格信息
        updateGridInfo();
    }
    
    /**
     * Call this again whenever the layout manager's cell metrics change, because the helper reads
     * only these cached copies.
     */
    public void updateGridInfo() {
        if (layoutManager != null) {
            cellWidth = layoutManager.getCellWidth();
            cellHeight = layoutManager.getCellHeight();
            horizontalSpacing = layoutManager.getHorizontalSpacing();
            verticalSpacing = layoutManager.getVerticalSpacing();
        }
    }
    
    /**
     * Returns false without touching any state when the view or item is null, or when the pick-up
     * animation from an earlier drag is still running. Otherwise the drag becomes active and the
     * listener hears onDragStart.
     */
    public boolean startDrag(View view, LauncherItem item, int position) {
        if (view == null || item == null) {
            Log.w(TAG, "Cannot start drag: invalid parameters");
            return false;
        }
        
        if (isAnimating) {
            Log.w(TAG, "Cannot start drag: animation in progress");
            return false;
        }
        
        dragView = view;
        draggingItem = item;
        dragStartPosition = position;
        
        // 获取拖拽起始点
        int[] location = new int[2];
        // The current point starts at the view's on-screen position until the first move updates
        // it.
        view.getLocationOnScreen(location);
        dragStartPoint.set(location[0], location[1]);
        dragCurrentPoint.set(dragStartPoint.x, dragStartPoint.y);
        
        // 创建拖拽阴影
        createDragShadow(view, item);
        
        // 开始拖拽动画
        startDragAnimation(view);
        
        // 通知回调
        if (dragListener != null) {
            dragListener.onDragStart(item, position);
        }
        
        Log.d(TAG, "Started dragging item: " + item.getTitle() + " from position: " + position);
        return true;
    }
    
    /**
     * The animation is ended before the reset because endDragAnimation needs dragView to scale the
     * view back to 1. The listener is called before the reset so it still sees the item and its
     * latest position. A second call does nothing.
     */
    public void endDrag() {
        if (dragView == null) {
            return;
        }
        
        // 结束拖拽动画
        endDragAnimation();
        
        // 通知回调
        if (dragListener != null) {
            dragListener.onDragEnd(draggingItem, dragStartPosition);
        }
        
        // 重置状态
        dragView = null;
        draggingItem = null;
        dragStartPosition = -1;
        dragStartPoint.set(0, 0);
        dragCurrentPoint.set(0, 0);
        
        Log.d(TAG, "Drag ended");
    }
    
    /**
     * x and y are screen coordinates. A swap happens only while the pointer is over a child whose
     * position differs from the item's current one; -1 covers both an empty spot and a child with
     * no adapter position.
     */
    public void handleDragMove(float x, float y) {
        if (dragView == null || draggingItem == null) {
            return;
        }
        
        // 更新当前拖拽点
        dragCurrentPoint.set((int) x, (int) y);
        
        // 计算目标位置
        int targetPosition = findDropPosition(x, y);
        
        if (targetPosition != -1 && targetPosition != dragStartPosition) {
            // 处理位置交换
            handlePositionSwap(targetPosition);
        }
        
        // 通知拖拽移动
        if (dragListener != null) {
            dragListener.onDragMove(draggingItem, dragCurrentPoint);
        }
    }
    
    /**
     * Returns false and keeps the drag active when no free cell is found, so the caller still has
     * to end the drag. On success the order matters: the item gets its new cell before the data
     * manager saves it and before compactLayout runs, and the drop listener is called before
     * endDrag clears draggingItem.
     */
    public boolean handleDrop(float x, float y) {
        if (dragView == null || draggingItem == null) {
            return false;
        }
        
        // 计算最终位置
        Point dropCell = findDropCell(x, y);
        if (dropCell == null) {
            // 没有可用位置
            return false;
        }
        
        // 更新项目位置
        draggingItem.setCellX(dropCell.x);
        draggingItem.setCellY(dropCell.y);
        
        // 更新数据管理器
        if (dataManager != null) {
            dataManager.updateItem(draggingItem);
        }
        
        // 压缩布局
        layoutManager.compactLayout();
        
        // 通知放下
        if (dropListener != null) {
            dropListener.onDrop(draggingItem, dropCell.x, dropCell.y);
        }
        
        Log.d(TAG, "Dropped item at cell: (" + dropCell.x + ", " + dropCell.y + ")");
        
        // 结束拖拽
        endDrag();
        
        return true;
    }
    
    /**
     * Builds a detached view the size of the dragged one, with the shadow background, 0.7 alpha
     * and raised elevation.
     */
    private View createDragShadow(View view, LauncherItem item) {
        // 创建拖拽阴影视图
        View shadowView = new View(view.getContext());
        
        // 设置阴影样式
        shadowView.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        shadowView.setBackground(createShadowDrawable(view));
        
        // 设置透明度
        shadowView.setAlpha(0.7f);
        
        // 设置Z轴
        shadowView.setElevation(20f);
        
        return shadowView;
    }
    
    /**
     * Copies the corner radius of the dragged view's background when that background is a
     * GradientDrawable, and otherwise uses 12. Any exception falls back to a light grey
     * ColorDrawable.
     */
    private Drawable createShadowDrawable(View view) {
        // 创建阴影背景
        try {
            android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable();
            gradientDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(android.graphics.Color.parseColor("#CC000000")); // 黑色, 80% 不透明度
            
            // 设置圆角
            if (view.getBackground() instanceof android.graphics.drawable.GradientDrawable) {
                android.graphics.drawable.GradientDrawable originalDrawable = (android.graphics.drawable.GradientDrawable) view.getBackground();
                gradientDrawable.setCornerRadius(originalDrawable.getCornerRadius());
            } else {
                gradientDrawable.setCornerRadius(12f);
            }
            
            return gradientDrawable;
        } catch (Exception e) {
            Log.e(TAG, "Error creating shadow drawable", e);
            // 返回简单的颜色drawable作为备用
            return new ColorDrawable(android.graphics.Color.LTGRAY);
        }
    }
    
    private void startDragAnimation(View view) {
        if (view == null) {
            return;
        }
        
        // 缩放动画
        dragAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1.1f);
        dragAnimator.setDuration(300);
        dragAnimator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
        
        dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (view != null) {
                    view.setScaleX(value);
                    view.setScaleY(value);
                    view.setAlpha(0.7f);
                }
            }
        });
        
        // Keeps isAnimating in step with the animator, so startDrag can refuse to begin a new drag
        // in the middle of the animation.
        dragAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        
        dragAnimator.start();
    }
    
    /**
     * Cancels the pick-up animation if it is still running and animates the view back to full size
     * and opacity over 200 ms. isAnimating is cleared here directly, so a new drag is allowed as
     * soon as this returns, without waiting on the animator's end callback.
     */
    private void endDragAnimation() {
        if (dragAnimator != null && dragAnimator.isRunning()) {
            dragAnimator.cancel();
        }
        
        if (dragView != null) {
            dragView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(200)
                .start();
        }
        
        isAnimating = false;
    }
    
    /**
     * Subtracts the RecyclerView's on-screen origin to turn screen coordinates into the local ones
     * findChildViewUnder expects. Example: a pointer at (500, 900) with the list at (0, 600) looks
     * for a child under (500, 300).
     */
    private int findDropPosition(float x, float y) {
        if (recyclerView == null || layoutManager == null) {
            return -1;
        }
        
        // 计算相对于RecyclerView的坐标
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        float relativeX = x - location[0];
        float relativeY = y - location[1];
        
        // 查找该坐标下的View
        View targetView = recyclerView.findChildViewUnder(relativeX, relativeY);
        if (targetView != null) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION, which is -1, for a child
            // with no bound position, which matches the result below for an empty spot.
            return recyclerView.getChildAdapterPosition(targetView);
        }
        
        return -1;
    }
    
    /**
     * Needs an active drag, since it reads draggingItem's span. Only x has the layout manager's
     * scroll offset added, while the row uses the raw local y. Example with cellWidth 100,
     * horizontalSpacing 20 and paddingLeft 10: a local x of 250 gives (250 - 10) / 120 = 2. With 4
     * columns and spanX 2, the clamp keeps 2, the last column where a 2-wide item fits.
     */
    private Point findDropCell(float x, float y) {
        if (layoutManager == null) {
            return null;
        }
        
        // 计算相对于RecyclerView的坐标
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        float relativeX = x - location[0] + layoutManager.getScrollOffset();
        float relativeY = y - location[1];
        
        // 计算网格位置
        int cellX = (int) ((relativeX - layoutManager.getPaddingLeft()) / (cellWidth + horizontalSpacing));
        int cellY = (int) ((relativeY - layoutManager.getPaddingTop()) / (cellHeight + verticalSpacing));
        
        // 检查边界（网格固定为两行）
        cellX = Math.max(0, Math.min(cellX, layoutManager.getGridColumnCount() - draggingItem.getSpanX()));
        cellY = Math.max(0, Math.min(cellY, 2 - draggingItem.getSpanY()));
        
        // 检查位置是否可用
        if (layoutManager.isPositionAvailable(cellX, cellY, draggingItem.getSpanX(), draggingItem.getSpanY())) {
            return new Point(cellX, cellY);
        }
        
        // 如果位置被占用，尝试找到最近的可用位置
        return findNearestAvailableCell(cellX, cellY);
    }
    
    /**
     * Searches growing squares around the wanted cell, starting at radius 0, and returns the first
     * in-bounds spot where the whole span fits. Within a radius, columns are tried left to right
     * and rows top to bottom, and inner cells are tested again. Example: the wanted cell is (3, 1)
     * for a 1x1 item in a 4-column grid. If it is taken, radius 1 tries (2, 0), then (2, 1), then
     * (3, 0); row 2 and column 4 are skipped as out of bounds. Returns null when nothing fits
     * within max(columns, 2) - 1 steps.
     */
    private Point findNearestAvailableCell(int cellX, int cellY) {
        if (layoutManager == null) {
            return null;
        }
        
        int maxColumns = layoutManager.getGridColumnCount();
        // 网格固定为两行
        int maxRows = 2;
        int spanX = draggingItem.getSpanX();
        int spanY = draggingItem.getSpanY();
        
        // 从当前位置开始，向外扩展搜索
        for (int radius = 0; radius < Math.max(maxColumns, maxRows); radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    int testX = cellX + dx;
                    int testY = cellY + dy;
                    
                    // 检查边界
                    if (testX < 0 || testX + spanX > maxColumns || 
                        testY < 0 || testY + spanY > maxRows) {
                        continue;
                    }
                    
                    // 检查位置是否可用
                    if (layoutManager.isPositionAvailable(testX, testY, spanX, spanY)) {
                        return new Point(testX, testY);
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Moves the dragged item in the adapter to the hovered item's position when the two can trade
     * cells. The target then counts as the item's new position, so the next move compares against
     * it. Positions outside the adapter's current list are ignored.
     */
    private void handlePositionSwap(int targetPosition) {
        if (adapter == null || dragStartPosition == -1) {
            return;
        }
        
        List<LauncherItem> items = adapter.getItems();
        if (targetPosition < 0 || targetPosition >= items.size() || 
            dragStartPosition < 0 || dragStartPosition >= items.size()) {
            return;
        }
        
        LauncherItem targetItem = items.get(targetPosition);
        
        // 检查是否可以交换位置
        if (canSwapPositions(draggingItem, targetItem)) {
            // 执行位置交换
            int fromPosition = dragStartPosition;
            adapter.moveItem(fromPosition, targetPosition);
            dragStartPosition = targetPosition;
            
            // 通知位置交换
            if (dragListener != null) {
                dragListener.onPositionSwapped(draggingItem, targetItem, fromPosition, targetPosition);
            }
            
            Log.d(TAG, "Swapped positions: " + fromPosition + " <-> " + targetPosition);
        }
    }
    
    /**
     * Both directions must fit: the dragged item's span at the target's origin, and the target's
     * span at the dragged item's origin. Example: item1 is 2x1 at (0, 0) and item2 is 1x1 at (2,
     * 0). item1 at (2, 0) covers (2, 0), which item2 owns, and (3, 0), which must be free. item2
     * at (0, 0) lies in item1's own cells, so it passes.
     */
    private boolean canSwapPositions(LauncherItem item1, LauncherItem item2) {
        if (item1 == null || item2 == null || layoutManager == null) {
            return false;
        }
        
        // 检查item1是否能放在item2的位置
        boolean canPlaceItem2 = isFreeForSwap(
            item2.getCellX(), item2.getCellY(), item1.getSpanX(), item1.getSpanY(), item1, item2
        );
        
        // 检查item2是否能放在item1的位置
        boolean canPlaceItem1 = isFreeForSwap(
            item1.getCellX(), item1.getCellY(), item2.getSpanX(), item2.getSpanY(), item1, item2
        );
        
        return canPlaceItem2 && canPlaceItem1;
    }
    
    // 交换时两个项目自己占用的格子会被腾出，只有其他项目占用的格子（或网格外）才算冲突
    private boolean isFreeForSwap(int cellX, int cellY, int spanX, int spanY, LauncherItem item1, LauncherItem item2) {
        // Rect.contains treats right and bottom as exclusive, which matches cellsOf, so the cell
        // just past a span does not count as the item's own.
        Rect cells1 = cellsOf(item1);
        Rect cells2 = cellsOf(item2);
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (!layoutManager.isPositionAvailable(x, y, 1, 1)
                        && !cells1.contains(x, y) && !cells2.contains(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Grid-cell rectangle of an item, with right and bottom one past its last column and row.
     */
    private Rect cellsOf(LauncherItem item) {
        return new Rect(item.getCellX(), item.getCellY(),
                item.getCellX() + item.getSpanX(), item.getCellY() + item.getSpanY());
    }
    
    /**
     * Pixel bounds of an item inside the layout, without any scroll offset. Each cell step is the
     * cell size plus the spacing, and a span adds spacing only between its own cells. Example:
     * paddingLeft 10, cellWidth 100, spacing 20, cellX 2 and spanX 2 give left 10 + 2 * 120 = 250
     * and right 250 + 200 + 20 = 470. Returns an empty Rect when there is no layout manager or
     * item.
     */
    public Rect calculateItemBounds(LauncherItem item) {
        if (layoutManager == null || item == null) {
            return new Rect();
        }
        
        int left = layoutManager.getPaddingLeft() + item.getCellX() * (cellWidth + horizontalSpacing);
        int top = layoutManager.getPaddingTop() + item.getCellY() * (cellHeight + verticalSpacing);
        int right = left + item.getSpanX() * cellWidth + (item.getSpanX() - 1) * horizontalSpacing;
        int bottom = top + item.getSpanY() * cellHeight + (item.getSpanY() - 1) * verticalSpacing;
        
        return new Rect(left, top, right, bottom);
    }
    
    /**
     * Draws a rounded rectangle of the item's pixel size, centred on (x, y) with corner radius 12.
     * It first draws a filled background, then a 2-pixel outline with the same Paint switched to
     * stroke.
     */
    public void drawDragPreview(Canvas canvas, LauncherItem item, float x, float y) {
        if (canvas == null || item == null) {
            return;
        }
        
        // 绘制拖拽预览
        int itemWidth = item.getSpanX() * cellWidth + (item.getSpanX() - 1) * horizontalSpacing;
        int itemHeight = item.getSpanY() * cellHeight + (item.getSpanY() - 1) * verticalSpacing;
        
        float left = x - itemWidth / 2f;
        float top = y - itemHeight / 2f;
        float right = left + itemWidth;
        float bottom = top + itemHeight;
        
        // 绘制半透明背景
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(android.graphics.Color.parseColor("#80FFFFFF"));
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setAntiAlias(true);
        
        canvas.drawRoundRect(left, top, right, bottom, 12f, 12f, paint);
        
        // 绘制边框
        paint.setColor(android.graphics.Color.parseColor("#FF4081"));
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        
        canvas.drawRoundRect(left, top, right, bottom, 12f, 12f, paint);
    }
    
    /**
     * Optional: without a data manager, handleDrop still changes the item's cell but saves
     * nothing.
     */
    public void setDataManager(LauncherDataManager dataManager) {
        this.dataManager = dataManager;
    }
    
    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }
    
    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }
    
    /**
     * Cancels the animator and drops the drag state, the listeners and the data manager; the
     * RecyclerView, layout manager and adapter are kept. Afterwards every drag handler sees no
     * active drag and returns early.
     */
    public void cleanup() {
        if (dragAnimator != null) {
            dragAnimator.cancel();
            dragAnimator = null;
        }
        
        dragView = null;
        draggingItem = null;
        dragListener = null;
        dropListener = null;
        dataManager = null;
    }
}
