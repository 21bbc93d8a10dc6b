/*
 * Extends RecyclerView with two touch behaviours: a long press on empty space is reported to an
 * OnBlankLongPressListener, and horizontal drags are shared with the parent pager.
 * dispatchTouchEvent feeds each event to the GestureDetector first. The detector's long-press
 * callback sets longPressed, which the same method then reads to decide whether the parent may
 * intercept.
 */
package cn.galvitra.plauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 桌面网格的 RecyclerView：在没有图标的空白处长按时通知监听器。
 */
public class HomeRecyclerView extends RecyclerView {

    public interface OnBlankLongPressListener {
        void onBlankLongPress();
    }

    private OnBlankLongPressListener blankLongPressListener;
    private final GestureDetector gestureDetector;
    /**
     * The X position of the gesture's ACTION_DOWN; each move is compared with it, not with the
     * previous move.
     */
    private float downX;
    private boolean longPressed;

    public HomeRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HomeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                // Items handle their own long press; only a press on no item reaches the listener.
                if (blankLongPressListener != null && findChildViewUnder(e.getX(), e.getY()) == null) {
                    blankLongPressListener.onBlankLongPress();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // 横向拖动时，网格还能往该方向滚动就自己处理，否则交给外层的 ViewPager2；长按之后（拖动图标或打开菜单）整个手势都留在网格
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            longPressed = false;
            // Blocks the parent at first, so it cannot take the gesture before the first move
            // decides.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() != downX) {
            // A finger moving left (x below downX) asks whether the grid can scroll right (1). If
            // it cannot and no long press has happened, the parent may take the drag and change
            // page; a finger moving right checks -1 the same way.
            getParent().requestDisallowInterceptTouchEvent(longPressed || canScrollHorizontally(ev.getX() < downX ? 1 : -1));
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnBlankLongPressListener(OnBlankLongPressListener listener) {
        this.blankLongPressListener = listener;
    }
}
