/*
 * Robolectric tests that drive the home grid through real touch events, popup menu clicks and
 * dialogs, then check what the launcher saved. Each test builds its layout with startWith, which
 * stores items two to a column and restarts the process before the home screen opens, so the grid
 * is loaded from storage. The helpers cell, touch, openItemMenu and chooseInMenu turn adapter
 * positions into views and popup entries for the tests to act on. Most tests finish by reading
 * items back from LauncherDataManager, sometimes after another newProcess, to show that a change
 * was saved and not just drawn.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static cn.galvitra.plauncher.TestSupport.grid;
import static cn.galvitra.plauncher.TestSupport.homeItems;
import static cn.galvitra.plauncher.TestSupport.idle;
import static cn.galvitra.plauncher.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home grid's items: launching, the item menu, dragging, resizing, deleting and app info. */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Setting this flag before any home screen starts keeps the first-run settings shortcut
        // out of the grid, so adapter positions match the argument order of startWith; the colour
        // test clears it to get that shortcut back.
        context().getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("test_shortcut_added_flag", true).commit();
    }

    /**
     * For example, app("com.example.mail", "Mail") targets com.example.mail/com.example.mail.Main
     * with an ACTION_MAIN intent, which is the component the launch test expects to see started.
     */
    static AppItem app(String packageName, String title) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        return new AppItem(component, new Intent(Intent.ACTION_MAIN).setComponent(component), title);
    }

    /** Stores 1x1 items column by column as the launcher does, then starts a new process on that file. */
    static MainActivity startWith(LauncherItem... items) throws Exception {
        // Items are placed column by column: index i goes to column i / 2 and row i % 2, so
        // indices 0, 1, 2, 3 land at (0,0), (0,1), (1,0), (1,1); any span the caller set is
        // overwritten with 1x1.
        for (int i = 0; i < items.length; i++) {
            // Ids start at 1 and count up, so each item gets a distinct id.
            items[i].setId(i + 1);
            items[i].setSpanX(1);
            items[i].setSpanY(1);
            items[i].setCellX(i / 2);
            items[i].setCellY(i % 2);
        }
        // The array order becomes the stored list order, which the tests later index through
        // homeItems and getItems.
        LauncherDataManager.getInstance(context()).setItems(Arrays.asList(items));
        // Restarting here means the activity reads what was stored rather than reusing these
        // in-memory objects.
        TestSupport.newProcess();
        return startHome();
    }

    static View cell(MainActivity activity, int position) {
        // The 50 ms idle lets pending layout passes run; findViewHolderForAdapterPosition returns
        // null for a position that has not been laid out, and the .itemView call would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, so every call makes a new gesture. The
        // coordinates are in the view's own space because the event goes straight to the view, not
        // through the window.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses an item and lets go without moving, which opens its menu. */
    static List<String> openItemMenu(MainActivity activity, int position) {
        // The touches go to the grid 5 px inside the item's top-left corner; getLeft and getTop
        // are relative to the grid, which is the item's parent.
        View item = cell(activity, position);
        touch(grid(activity), MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5);
        // Because DOWN, long click and UP all happen at one point with no MOVE between them, the
        // press counts as a release without a drag, and that opens the item's popup menu instead
        // of starting a move.
        item.performLongClick();
        touch(grid(activity), MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5);
        // Robolectric records the most recent PopupWindow on the application; the assertion makes
        // the helper fail at once if no menu opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> entries = new ArrayList<>();
        ViewGroup list = (ViewGroup) popup.getContentView();
        // The popup's content is treated as a flat list of TextViews. Their texts are collected in
        // order, so tests can compare both which entries appear and their order.
        for (int i = 0; i < list.getChildCount(); i++) {
            entries.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return entries;
    }

    static void chooseInMenu(String entry) {
        // This only searches the most recent popup, so it must follow openItemMenu for the item
        // being tested.
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(entry)) {
                list.getChildAt(i).performClick();
                // Idling after the click lets any dialog or toast the entry posts appear before
                // the caller inspects it.
                idle();
                return;
            }
        }
        // An entry that is not found fails the test here, rather than silently clicking nothing.
        throw new AssertionError("no menu entry " + entry);
    }

    @Test
    public void storedItemsLieOnTwoRowsAndTapsLaunchTheirIntent() throws Exception {
        // An AppItem with a title but no intent, used to check the launcher's message when there
        // is nothing to launch.
        AppItem broken = new AppItem();
        broken.setTitle("Broken");
        WidgetItem widget = new WidgetItem(7, new ComponentName("com.example.w", "com.example.w.Clock"), "Clock");
        MainActivity activity = startWith(app("com.example.mail", "Mail"), broken, widget);

        // Index 1 sits at (0,1) and index 2 at (1,0), so the second cell is lower than the first
        // and the third is further right.
        assertTrue(cell(activity, 1).getTop() > cell(activity, 0).getTop());
        assertTrue(cell(activity, 2).getLeft() > cell(activity, 0).getLeft());

        cell(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());

        cell(activity, 1).performClick();
        // Tapping the intent-less item shows a toast instead of starting an activity.
        assertEquals("无法启动应用: Intent丢失", ShadowToast.getTextOfLatestToast());

        cell(activity, 2).performClick();
        // Tapping a widget cell only shows a toast with the widget's title.
        assertEquals("点击小部件: Clock", ShadowToast.getTextOfLatestToast());
    }

    /** Drags a finger across the window at the grid's mid-height, from and to fractions of its width. */
    private static void swipe(MainActivity activity, float from, float to) {
        RecyclerView grid = grid(activity);
        int[] origin = new int[2];
        grid.getLocationInWindow(origin);
        // The coordinates are in window space because the events go to the decor view; y is fixed
        // at the grid's vertical middle.
        float y = origin[1] + grid.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // Six events: i = 0 is DOWN, i = 5 is UP, the rest are MOVEs. Math.min(i, 4) puts UP at
        // the same x as the last MOVE; for 0.8 to 0.2 the fractions are 0.8, 0.65, 0.5, 0.35, 0.2,
        // 0.2, 16 ms apart.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = origin[0] + grid.getWidth() * (from + (to - from) * Math.min(i, 4) / 4f);
            MotionEvent event = MotionEvent.obtain(start, start + i * 16L, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of idling lets any fling or page change settle before the caller checks
        // positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void wideGridScrollsUnderAFingerAndAtItsStartLeavesTheSwipeToThePager() throws Exception {
        // Nine items fill columns 0 to 4 (index 8 goes to column 8 / 2 = 4), which the test
        // expects to be wider than the grid so that it can scroll.
        LauncherItem[] items = new LauncherItem[9];
        for (int i = 0; i < items.length; i++) {
            items[i] = app("com.example.app" + i, "App " + i);
        }
        MainActivity activity = startWith(items);
        ViewPager2 pager = activity.findViewById(R.id.main_pager);
        RecyclerView grid = grid(activity);

        // A right-to-left drag scrolls the grid itself; the pager must stay on page 1, the home
        // page.
        swipe(activity, 0.8f, 0.2f);
        assertTrue(grid.computeHorizontalScrollOffset() > 0);
        assertEquals(1, pager.getCurrentItem());

        // Scrolling back to offset 0 puts the grid at its start, where a left-to-right drag is
        // expected to move the pager to page 0 instead.
        grid.scrollBy(-grid.computeHorizontalScrollOffset(), 0);
        swipe(activity, 0.2f, 0.8f);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void longPressOnBlankAreaOpensMenuButNotOnAnItem() throws Exception {
        MainActivity activity = startWith(app("com.example.mail", "Mail"));
        RecyclerView grid = grid(activity);
        View item = cell(activity, 0);

        // Holding on an item past the long-press timeout must not open the blank-area dialog; that
        // dialog is recognised by its menu_add_app view.
        touch(grid, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5);
        assertTrue(ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.menu_add_app) == null);

        // The bottom-right corner is empty because the only item is at (0,0). Holding there past
        // the timeout, with no UP, opens the blank-area dialog.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getWidth() - 5, grid.getHeight() - 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.menu_add_app));
    }

    @Test
    public void itemMenuHoldsTheEntriesOfItsKind() throws Exception {
        WidgetItem widget = new WidgetItem(7, new ComponentName("com.example.w", "com.example.w.Clock"), "Clock");
        MainActivity activity = startWith(app("com.example.mail", "Mail"), widget);
        // App and widget menus share the first two entries and differ only in the last, so the
        // list is checked in full for each kind.
        assertEquals(Arrays.asList("调整大小", "删除", "应用信息"), openItemMenu(activity, 0));
        assertEquals(Arrays.asList("调整大小", "删除", "设置"), openItemMenu(activity, 1));
    }

    @Test
    public void sidewaysDragOntoAnotherItemSwapsThemSavesTheOrderAndKeepsTheHomePage() throws Exception {
        MainActivity activity = startWith(app("com.example.a", "A"), app("com.example.b", "B"), app("com.example.c", "C"));
        ViewPager2 pager = activity.findViewById(R.id.main_pager);
        View decor = activity.getWindow().getDecorView();
        // A is at (0,0) and C at (1,0), so this drag runs along row 0 from column 0 to column 1.
        View a = cell(activity, 0);
        View c = cell(activity, 2);
        int[] origin = new int[2];
        grid(activity).getLocationInWindow(origin);
        // fromX and y are A's centre converted to window coordinates, since the events go to the
        // decor view.
        float fromX = origin[0] + a.getLeft() + a.getWidth() / 2f, y = origin[1] + a.getTop() + a.getHeight() / 2f;
        // Past the target's centre, so that the dragged item's centre lies over it.
        float toX = origin[0] + c.getLeft() + c.getWidth() * 3 / 4f;

        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Holding DOWN past the long-press timeout picks A up before any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // No idling while the item is held: its drag asks for a new frame on every frame.
        long held = SystemClock.uptimeMillis();
        for (int i = 1; i <= 4; i++) {
            // Four MOVEs share the DOWN time and step 16 ms apart, covering a quarter of the
            // distance to toX each time.
            decor.dispatchTouchEvent(MotionEvent.obtain(down, held + i * 16L, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, held + 80, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling only after UP lets the drop and any settle animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The pager is still on the home page, so the sideways drag moved the item and did not
        // turn the page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("C", homeItems(activity).get(0).getTitle());
        // After a restart, C is first at column 0 and A third at column 1, so the two items
        // swapped both their list positions and their cells.
        TestSupport.newProcess();
        List<LauncherItem> saved = LauncherDataManager.getInstance(context()).getItems();
        assertEquals("C", saved.get(0).getTitle());
        assertEquals(0, saved.get(0).getCellX());
        assertEquals("A", saved.get(2).getTitle());
        assertEquals(1, saved.get(2).getCellX());
        assertNull("a move opens no menu", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void resizeFromTheMenuSavesTheSpanAndCompactsTheLayout() throws Exception {
        MainActivity activity = startWith(app("com.example.a", "A"), app("com.example.b", "B"));
        openItemMenu(activity, 0);
        chooseInMenu("调整大小");

        // Each radio option's tag is an int[] of {spanX, spanY}; the option tagged {2, 2} is
        // checked before confirming.
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.size_group);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            RadioButton option = (RadioButton) sizes.getChildAt(i);
            if (Arrays.equals((int[]) option.getTag(), new int[]{2, 2})) {
                option.setChecked(true);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        List<LauncherItem> saved = LauncherDataManager.getInstance(context()).getItems();
        assertEquals(2, saved.get(0).getSpanX());
        assertEquals(2, saved.get(0).getSpanY());
        // A 2x2 item at column 0 covers columns 0 and 1 in both rows, so B, which was at (0,1), is
        // moved to the first free cell, (2,0).
        assertEquals("B moves past the 2x2 item", 2, saved.get(1).getCellX());
        assertEquals(0, saved.get(1).getCellY());
    }

    @Test
    public void invalidSizesAreRefused() throws Exception {
        MainActivity activity = startWith(app("com.example.a", "A"));
        LauncherItem item = homeItems(activity).get(0);
        // Calling onResize directly skips the dialog; a 1-wide by 2-tall size is refused with a
        // toast and the stored span stays 1.
        TestSupport.launcher(activity).onResize(item, 1, 2);
        assertEquals("无效的尺寸", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LauncherDataManager.getInstance(context()).getItems().get(0).getSpanY());
    }

    @Test
    public void deleteAfterConfirmRemovesAndSaves() throws Exception {
        MainActivity activity = startWith(app("com.example.a", "A"), app("com.example.b", "B"));
        openItemMenu(activity, 0);
        chooseInMenu("删除");

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete; idling then lets the save and the toast happen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<LauncherItem> saved = LauncherDataManager.getInstance(context()).getItems();
        assertEquals(1, saved.size());
        assertEquals("B", saved.get(0).getTitle());
        // B was at (0,1); with A's cell (0,0) freed, compaction moves it up into row 0.
        assertEquals("compacted into the freed cell", 0, saved.get(0).getCellY());
        assertEquals("已删除: A", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sidewaysSwipeAsksBeforeDeleting() throws Exception {
        MainActivity activity = startWith(app("com.example.a", "A"));
        // A START swipe on position 0 asks for confirmation; the negative button cancels, so the
        // stored item count stays 1.
        TestSupport.launcher(activity).onItemSwipe(0, androidx.recyclerview.widget.ItemTouchHelper.START);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, LauncherDataManager.getInstance(context()).getItems().size());
    }

    @Test
    public void deleteConfirmOpenWhileTheActivityIsRecreatedClosesAndKeepsTheItem() throws Exception {
        MainActivity activity = startWith(app("com.example.a", "A"));
        openItemMenu(activity, 0);
        chooseInMenu("删除");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // Recreating while the confirm dialog is open must close the old dialog, and the new
        // activity must not reopen it; the item is not deleted.
        activity.recreate();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse("no dialog without its item", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, LauncherDataManager.getInstance(context()).getItems().size());
    }

    @Test
    public void appInfoOpensSystemDetailsOrSaysWhyNot() throws Exception {
        // Three cases for the app-info entry: a normal app at (0,0), a shortcut-typed item at
        // (0,1) and an item with no package at (1,0).
        AppItem shortcut = app("com.example.s", "S");
        shortcut.setAppType(LauncherItem.TYPE_SHORTCUT);
        AppItem noPackage = new AppItem();
        noPackage.setTitle("NoPackage");
        MainActivity activity = startWith(app("com.example.a", "A"), shortcut, noPackage);

        openItemMenu(activity, 0);
        chooseInMenu("应用信息");
        // For a normal app, a details-settings intent is started with a package: URI for that
        // app's package.
        Intent details = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.a", details.getDataString());

        openItemMenu(activity, 1);
        chooseInMenu("应用信息");
        // Shortcuts and items without a package get a toast instead of a started activity.
        assertEquals("这是一个快捷方式！", ShadowToast.getTextOfLatestToast());

        openItemMenu(activity, 2);
        chooseInMenu("应用信息");
        assertEquals("错误1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourfulIconBackgroundTakesTheIconColourOrTheDefault() throws Exception {
        // Clearing launcher_prefs removes the flag set in setUp, so the first-run settings
        // shortcut is added and becomes cell 0.
        context().getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity activity = startHome();
        // The first-run shortcut's icon is the launcher icon, a solid #00897B circle.
        assertEquals(0xCC00897B, backgroundColour(cell(activity, 0)));

        context().getSharedPreferences("UserSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("colorful_icons_enabled", false).commit();
        // With colourful icons turned off, reloading redraws the cell with the default bg_btm
        // colour.
        TestSupport.launcher(activity).reloadData();
        idle();
        assertEquals(context().getColor(R.color.bg_btm), backgroundColour(cell(activity, 0)));
    }

    private static int backgroundColour(View cell) {
        // The container's background is a RippleDrawable whose layer 0 is a GradientDrawable; the
        // default colour of its colour state list is what gets compared.
        RippleDrawable ripple = (RippleDrawable) cell.findViewById(R.id.app_container).getBackground();
        return ((GradientDrawable) ripple.getDrawable(0)).getColor().getDefaultColor();
    }
}
