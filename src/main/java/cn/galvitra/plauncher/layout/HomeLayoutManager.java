/*
 * Lays out launcher items on a fixed two-row grid where each item carries its own cell position
 * and span, and scrolls sideways. A layout pass sizes square cells from the height and rebuilds
 * the occupancy grid and content width from the adapter's items. It then clamps the scroll offset
 * and places only the items whose rectangles meet the viewport. Scrolling clamps the offset to the
 * range 0 to totalWidth minus the view width and lays out again. The occupancy grid used by the
 * placement queries is only as current as the last rebuild. The adapter is reached through the
 * RecyclerView captured on attach, so before that no items are seen.
 */
package cn.galvitra.plauncher.layout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.adapter.HomeScreenAdapter;
import cn.galvitra.plauncher.model.LauncherItem;

import java.util.List;

/**
 * 简化版的桌面布局管理器
 * 基于槽位标记进行布局，避免复杂计算
 * 支持水平滚动
 */
public class HomeLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "HomeLayoutManager";

    /**
     * Set once to 16dp each in init and kept apart from the RecyclerView's own padding;
     * getPaddingLeft is overridden to report this value.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * Stays 0 until a layout pass sees a positive height, and is then set equal to cellHeight so
     * cells are square.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Array sizes, row loops and the bounds checks in the placement methods all rely on exactly
     * two rows.
     */
    private final int gridHeight = 2; // 两行网格，不能更改
    /**
     * Content width in pixels used as the scroll range; it is recomputed in every
     * updateOccupiedGrid call.
     */
    private int totalWidth = 0; // 总宽度，用于水平滚动

    private int horizontalSpacing, verticalSpacing;

    /**
     * Reallocated on each rebuild, so arrays handed out earlier go stale; null until the first
     * layout or findAvailablePosition call.
     */
    private boolean[][] occupiedCells; // 第一维是列(X)，第二维是行(Y)

    /**
     * Only set in onAttachedToWindow; getAdapter returns null while this is null.
     */
    private RecyclerView recyclerView; // 引用RecyclerView用于访问适配器

    /** 水平滚动偏移量 */
    private int scrollOffset = 0;

    public HomeLayoutManager(Context context) {
        init(context);
    }

    private void init(Context context) {
        // 转换dp到px
        horizontalSpacing = dpToPx(context, 8);
        verticalSpacing = dpToPx(context, 8);

        int padding = dpToPx(context, 16);
        paddingLeft = padding;
        paddingTop = padding;
        paddingRight = padding;
        paddingBottom = padding;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = view;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // 对于网格布局，使用ViewGroup.LayoutParams.WRAP_CONTENT以避免项目被拉伸
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Cell size must come first because the column count and totalWidth below both use
        // cellWidth.
        calculateCellSize(); // 计算单元格尺寸
        updateOccupiedGrid(); // 更新占用网格并计算总宽度

        // With no items, the views are scrapped, the range equals the viewport and the offset
        // resets, so nothing is left to scroll.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            totalWidth = getWidth(); // 空布局时总宽度等于视图宽度
            scrollOffset = 0;
            return;
        }

        // 项目减少后总宽度可能变小，滚动偏移收回到新的范围内
        scrollOffset = Math.min(scrollOffset, Math.max(0, totalWidth - getWidth()));
        // Runs after the offset is clamped, e.g. totalWidth 2000 and width 1080 give a maximum of
        // 920, so an old offset of 1200 becomes 920.
        layoutItems(recycler, state);
    }

    /** 计算单元格尺寸 */
    private void calculateCellSize() {
        int availableHeight = getHeight() - paddingTop - paddingBottom;

        // Returning early keeps the previous cell sizes, which are 0 on the very first pass.
        if (availableHeight <= 0) {
            return; // 高度还不可知，稍后重试
        }

        // Example at density 1: height 500 minus 16+16 padding leaves 468, and (468 − 8) / 2 gives
        // cells 230 px high.
        cellHeight = (availableHeight - (gridHeight - 1) * verticalSpacing) / gridHeight;
        cellWidth = cellHeight;
    }

    /**
     * 更新已占用单元格网格
     * 基于当前应用的实际位置动态计算网格宽度
     */
    private void updateOccupiedGrid() {
        HomeScreenAdapter adapter = getAdapter();

        // 计算当前应用占用的最大列索引
        int currentMaxColumn = 0;
        if (adapter != null && getItemCount() > 0) {
            for (int i = 0; i < getItemCount(); i++) {
                LauncherItem item = adapter.getItems().get(i);
                if (item != null) {
                    // This is the exclusive end column, e.g. cellX 3 with spanX 2 gives 5; at
                    // cellWidth 230 with spacing 8 and 32 px of padding, 5 columns make totalWidth
                    // 5×238+32 = 1222.
                    currentMaxColumn = Math.max(currentMaxColumn, item.getCellX() + item.getSpanX());
                }
            }
        }

        // 计算屏幕可容纳的列数
        // 考虑到视图宽度可能在计算时还未知，提供一个合理的默认值
        int screenColumns;
        if (getWidth() > 0 && cellWidth > 0) {
            // The +1 counts a partly visible column; the grid also gets 20 spare columns beyond
            // the larger of this and the items' extent.
            screenColumns = getWidth() / cellWidth + 1;
        } else {
            screenColumns = 20; // 默认值
        }

        // 为可能的放置操作预留一些空间（扩展20列）
        int reservedColumns = 20;

        // 取二者最大值再加上预留列
        int totalColumns = Math.max(currentMaxColumn, screenColumns) + reservedColumns;

        // 每次都重新分配occupiedCells
        occupiedCells = new boolean[totalColumns][gridHeight];

        // 更新已占用单元格信息
        if (adapter != null && getItemCount() > 0) {
            // Marks every cell each item covers; cells past the array's width or at row 2 and
            // above are dropped instead of stored.
            for (int i = 0; i < getItemCount(); i++) {
                LauncherItem item = adapter.getItems().get(i);
                if (item != null) {
                    for (int x = item.getCellX(); x < item.getCellX() + item.getSpanX(); x++) {
                        for (int y = item.getCellY(); y < item.getCellY() + item.getSpanY(); y++) {
                            // 确保索引在范围内
                            if (x < occupiedCells.length && y < gridHeight) {
                                occupiedCells[x][y] = true;
                            }
                        }
                    }
                }
            }
        }

        // 计算总宽度（用于水平滚动）
        totalWidth = currentMaxColumn * (cellWidth + horizontalSpacing) + paddingLeft + paddingRight;
    }

    /** 执行布局 */
    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views are scrapped and the visible ones re-added, both on layout and on every scroll
        // step.
        detachAndScrapAttachedViews(recycler);

        // 计算所有子视图的位置
        Rect viewportRect = new Rect(scrollOffset, 0, scrollOffset + getWidth(), getHeight());
        HomeScreenAdapter adapter = getAdapter();

        if (adapter != null) {
            for (int i = 0; i < getItemCount(); i++) {
                LauncherItem item = adapter.getItems().get(i);
                if (item == null) {
                    continue; // 跳过空项
                }
                // 基于单元格位置计算实际位置
                int left = paddingLeft + item.getCellX() * (cellWidth + horizontalSpacing);
                // Positions are in content coordinates; one cell pitch is cellWidth plus
                // horizontalSpacing.
                int top = paddingTop + item.getCellY() * (cellHeight + verticalSpacing);
                // A span covers its cells plus the gaps between them, e.g. spanX 2 at 230 px with
                // 8 px spacing gives 468 px.
                int right = left + item.getSpanX() * cellWidth + (item.getSpanX() - 1) * horizontalSpacing;
                int bottom = top + item.getSpanY() * cellHeight + (item.getSpanY() - 1) * verticalSpacing;

                // 检查子视图是否在可视区域内
                Rect childRect = new Rect(left, top, right, bottom);
                // The viewport is in content coordinates too; Rect.intersects needs real overlap,
                // so an item only touching an edge is not added.
                if (Rect.intersects(viewportRect, childRect)) {
                    // 获取视图并添加到RecyclerView
                    View view = recycler.getViewForPosition(i);
                    // The view is measured to exactly its span and placed with scrollOffset
                    // subtracted, which turns content coordinates into screen coordinates.
                    addView(view);

                    // 测量视图
                    view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));

                    // 定位视图，考虑滚动偏移
                    layoutDecorated(view, left - scrollOffset, top, right - scrollOffset, bottom);
                }
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return false; // 网格布局通常不垂直滚动
    }

    @Override
    public boolean canScrollHorizontally() {
        return true; // 支持水平滚动
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: offset 900, maximum 920, dx 50 gives 950, which is clamped so dx becomes 20 and
        // the offset 920.
        int newScrollOffset = scrollOffset + dx;

        // 确保不会超出边界
        int maxScrollX = Math.max(0, totalWidth - getWidth());
        if (newScrollOffset < 0) {
            dx = -scrollOffset;
            scrollOffset = 0;
        } else if (newScrollOffset > maxScrollX) {
            dx = maxScrollX - scrollOffset;
            scrollOffset = maxScrollX;
        } else {
            scrollOffset = newScrollOffset;
        }

        // 重新布局子视图
        layoutItems(recycler, state);

        // A value smaller than requested tells RecyclerView the edge was reached.
        return dx; // 返回实际滚动的距离
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        // Together with the range and extent below, this drives the scrollbar: range is totalWidth
        // and extent is the view width.
        return scrollOffset;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return totalWidth;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    /** 从坐标获取点 */
    public Point getPointFromCoordinates(float x, float y) {
        // 考虑滚动偏移的坐标计算
        int cellX = (int) ((x - paddingLeft + scrollOffset) / (cellWidth + horizontalSpacing));
        // Example: x 300 with padding 16, offset 0 and pitch 238 gives 284/238 = 1.19, so column
        // 1; negative results are raised to 0.
        int cellY = (int) ((y - paddingTop) / (cellHeight + verticalSpacing));
        return new Point(Math.max(0, cellX), Math.max(0, cellY));
    }

    /** 将图标紧凑地排列在最早的可用位置，避免留空 */
    public void compactLayout() {
        // Needs occupiedCells to exist, meaning a layout pass has already run, since the scratch
        // grid takes its width.
        HomeScreenAdapter adapter = getAdapter();
        if (adapter == null) return;

        // 重置网格
        boolean[][] tempGrid = new boolean[occupiedCells.length][gridHeight];

        // 遍历所有项目并尝试重新放置
        List<LauncherItem> items = adapter.getItems();
        // Items are placed in list order, each at the first free position in a fresh grid; an item
        // that fits nowhere keeps its old cell and is not marked.
        for (LauncherItem item : items) {
            Point pos = findNextAvailablePosition(item.getSpanX(), item.getSpanY(), tempGrid);
            // The new cells are written into the items themselves; occupiedCells is rebuilt only
            // in the layout pass that requestLayout triggers.
            if (pos != null) {
                item.setCellX(pos.x);
                item.setCellY(pos.y);

                // 标记占用空间
                for (int x = pos.x; x < pos.x + item.getSpanX(); x++) {
                    for (int y = pos.y; y < pos.y + item.getSpanY(); y++) {
                        if (y < gridHeight) {
                            tempGrid[x][y] = true;
                        }
                    }
                }
            }
        }

        // 重新布局
        requestLayout();
    }

    /** 找到下一个可用位置（从左上角开始） */
    private @Nullable Point findNextAvailablePosition(int spanX, int spanY, @Nullable boolean[][] grid) {
        // A null grid places the item at the origin without any check.
        if (grid == null) return new Point(0, 0);

        // Rows are the inner loop, so each column fills top then bottom before moving right.
        for (int x = 0; x < grid.length - spanX + 1; x++) {
            // Rows are tried inside each column, e.g. with column 0 full a 1×1 item lands at
            // (1,0); a two-row item can only start at row 0.
            for (int y = 0; y <= gridHeight - spanY; y++) {
                boolean fits = true;
                for (int tx = x; tx < x + spanX; tx++) {
                    for (int ty = y; ty < y + spanY; ty++) {
                        if (grid[tx][ty]) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) break;
                }
                if (fits) return new Point(x, y);
            }
        }
        // Null when no window fits, which includes a span wider than the grid.
        return null;
    }

    /** 检查指定位置是否可用 */
    public boolean isPositionAvailable(int cellX, int cellY, int spanX, int spanY) {
        // 检查边界
        if (cellX < 0 || cellY < 0 || occupiedCells == null) return false;
        // Spans must fit inside the current grid width and the two rows, not just start inside
        // them.
        if (cellX + spanX > occupiedCells.length || cellY + spanY > gridHeight) return false; // 2行高度

        // 检查是否重叠
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupiedCells[x][y]) {
                    return false;
                }
            }
        }

        return true;
    }

    /** 找到可用的位置（外部接口） */
    public Point findAvailablePosition(int spanX, int spanY) {
        // Builds the grid on demand before any layout; with no known width it assumes 20 screen
        // columns plus the 20 spare ones.
        if (occupiedCells == null) {
            updateOccupiedGrid();
        }
        return findNextAvailablePosition(spanX, spanY, occupiedCells);
    }

    // 获取器方法
    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getGridColumnCount() {
        // Reports the grid's allocated width, including spare columns, not just the occupied ones.
        return occupiedCells != null ? occupiedCells.length : 0;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    // 辅助方法
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel, e.g. 8dp at density 2.75 is 22 px.
        return (int) (dp * scale + 0.5f);
    }

    private @Nullable HomeScreenAdapter getAdapter() {
        if (recyclerView == null) return null;
        // The cast requires the attached adapter to be a HomeScreenAdapter.
        return (HomeScreenAdapter) recyclerView.getAdapter();
    }
}
