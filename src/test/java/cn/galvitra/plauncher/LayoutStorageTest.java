/*
 * Tests for how LauncherDataManager stores and reloads the layout, and how HomeLayoutManager
 * places items. The storage tests save items or write raw JSON into launcher_data.json, then
 * reload after newProcess so that every item comes from the file. The layout tests put a real
 * RecyclerView with a HomeScreenAdapter into a Robolectric activity, lay it out at 1000x400, and
 * then check free-cell search, scroll clamping and compaction. Cells are filled column by column,
 * two rows to a column.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.adapter.HomeScreenAdapter;
import cn.galvitra.plauncher.layout.HomeLayoutManager;
import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LauncherDataManager's stored formats and HomeLayoutManager's placement rules. */
@RunWith(RobolectricTestRunner.class)
public class LayoutStorageTest {
    private File file;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        file = new File(context().getFilesDir(), "launcher_data.json");
    }

    private List<LauncherItem> loadInNewProcess() throws Exception {
        // The restart means getItems returns what was read from the file, not the list held
        // before.
        TestSupport.newProcess();
        return LauncherDataManager.getInstance(context()).getItems();
    }

    private void write(String json) throws Exception {
        // This overwrites the layout file with raw UTF-8 text, bypassing the manager, so that old
        // or broken formats can be tested.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void savedItemsComeBackWithTheirTypeCellAndIntent() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        AppItem app = new AppItem(mail, new Intent(Intent.ACTION_MAIN).setComponent(mail), "Mail");
        app.setCellX(3);
        app.setCellY(1);
        AppItem shortcut = new AppItem();
        shortcut.setAppType(LauncherItem.TYPE_SHORTCUT);
        shortcut.setTitle("Shortcut");
        WidgetItem widget = new WidgetItem(5, new ComponentName("com.example.w", "com.example.w.Clock"), "Clock");
        LauncherDataManager manager = LauncherDataManager.getInstance(context());
        manager.setItems(Arrays.asList(app, shortcut, widget));
        manager.setCurrentScreen(2);
        // The current format records each entry's class under CLASS_META_KEY, which is how the
        // entries are told apart when read back.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("CLASS_META_KEY"));

        List<LauncherItem> items = loadInNewProcess();
        AppItem loadedApp = (AppItem) items.get(0);
        assertEquals(mail, loadedApp.getComponentName());
        assertEquals(3, loadedApp.getCellX());
        assertEquals(1, loadedApp.getCellY());
        // The intent is stored as a URI string; parsing it gives back the original component.
        assertEquals(mail, Intent.parseUri(loadedApp.getIntentUri(), 0).getComponent());
        assertEquals(LauncherItem.TYPE_SHORTCUT, items.get(1).getItemType());
        assertEquals(5, ((WidgetItem) items.get(2)).getAppWidgetId());
        // The current screen index is stored along with the items and survives the restart.
        assertEquals(2, LauncherDataManager.getInstance(context()).getCurrentScreen());
    }

    @Test
    public void oldFormatIsReadAndUnknownEntriesAreDropped() throws Exception {
        // Entries without CLASS_META_KEY are typed by their fields: package/class means an app,
        // provider plus appWidgetId means a widget, and appType 3 means a shortcut. An entry with
        // only a title matches none of these and is dropped, leaving 3 items.
        write("[{\"packageName\":\"com.example.a\",\"className\":\"com.example.a.Main\",\"title\":\"A\"},"
                + "{\"provider\":\"com.example.w/com.example.w.Clock\",\"appWidgetId\":4,\"title\":\"W\"},"
                + "{\"appType\":3,\"title\":\"S\"},"
                + "{\"title\":\"unknown\"}]");
        List<LauncherItem> items = loadInNewProcess();
        assertEquals(3, items.size());
        assertEquals("com.example.a", ((AppItem) items.get(0)).getPackageName());
        assertEquals(new ComponentName("com.example.w", "com.example.w.Clock"), ((WidgetItem) items.get(1)).getProvider());
        assertEquals(LauncherItem.TYPE_SHORTCUT, items.get(2).getItemType());
    }

    @Test
    public void entriesThatCantBeReadAreDroppedAndTheOthersLoad() throws Exception {
        String app = "{\"CLASS_META_KEY\":\"cn.galvitra.plauncher.model.AppItem\",";
        // Four entries: a valid AppItem, a class name that does not exist, an AppItem whose spanX
        // is a string, and a bare number. Only the first survives, and its cellX of 2 is kept.
        write("[" + app + "\"title\":\"Kept\",\"cellX\":2},"
                + "{\"CLASS_META_KEY\":\"cn.galvitra.Missing\",\"title\":\"x\"},"
                + app + "\"title\":\"Bad\",\"spanX\":\"wide\"},"
                + "7]");
        List<LauncherItem> items = loadInNewProcess();
        assertEquals(1, items.size());
        assertEquals("Kept", items.get(0).getTitle());
        assertEquals(2, items.get(0).getCellX());
    }

    @Test
    public void unreadableFileIsResetToAnEmptyLayout() throws Exception {
        // Both a broken object and a cut-off array load as an empty list, and the file is
        // rewritten as [] so the next load does not fail again.
        for (String broken : new String[]{"{not json", "[{\"title\":\"cut short"}) {
            write(broken);
            assertTrue(loadInNewProcess().isEmpty());
            assertEquals("[]", new String(Files.readAllBytes(file.toPath())).trim());
        }
    }

    /**
     * The item's span is square, span by span, at the given cell.
     */
    private static LauncherItem item(int cellX, int cellY, int span) {
        AppItem item = new AppItem();
        item.setCellX(cellX);
        item.setCellY(cellY);
        item.setSpanX(span);
        item.setSpanY(span);
        return item;
    }

    private static HomeLayoutManager layOut(LauncherItem... items) {
        RecyclerView view = new RecyclerView(context());
        HomeLayoutManager layoutManager = new HomeLayoutManager(context());
        view.setLayoutManager(layoutManager);
        HomeScreenAdapter adapter = new HomeScreenAdapter();
        adapter.setItems(new ArrayList<>(Arrays.asList(items)));
        view.setAdapter(adapter);
        // The layout manager reaches the adapter once its view is attached to a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // At 1000x400 the grid has two rows, which is the basis for the row limits in the tests
        // below.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
        return layoutManager;
    }

    @Test
    public void freeCellsFillEachColumnTopToBottomBeforeTheNext() {
        HomeLayoutManager layout = layOut(item(0, 0, 1));
        // With (0,0) taken, a 1x1 item goes to (0,1): rows in a column are filled before the next
        // column.
        assertEquals(new Point(0, 1), layout.findAvailablePosition(1, 1));
        assertEquals("a 2x2 needs two free rows", new Point(1, 0), layout.findAvailablePosition(2, 2));
        assertFalse(layout.isPositionAvailable(0, 0, 1, 1));
        // A 1x2 item starting at row 1 would need row 2, which does not exist.
        assertFalse("only two rows", layout.isPositionAvailable(0, 1, 1, 2));
    }

    @Test
    public void removingTheLastColumnsBringsTheScrollBackIntoRange() {
        LauncherItem[] items = new LauncherItem[20];
        for (int i = 0; i < items.length; i++) {
            // Twenty items fill ten columns of two, which is wide enough to scroll.
            items[i] = item(i / 2, i % 2, 1);
        }
        HomeLayoutManager layout = layOut(items);
        RecyclerView view = (RecyclerView) layout.getChildAt(0).getParent();
        // Scrolling by 10000 px is expected to stop at the largest allowed offset, which is above
        // 0.
        view.scrollBy(10000, 0);
        assertTrue(layout.getScrollOffset() > 0);

        ((HomeScreenAdapter) view.getAdapter()).setItems(Arrays.asList(items[0], items[1]));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
        assertEquals(0, layout.getScrollOffset());
        assertEquals("both items in view", 2, layout.getChildCount());
    }

    @Test
    public void compactingClosesGapsInListOrder() {
        LauncherItem big = item(4, 0, 2);
        LauncherItem small = item(7, 1, 1);
        LauncherItem last = item(9, 0, 1);
        // Compaction places items in list order at the first free cell. The 2x2 item goes to (0,0)
        // and covers columns 0 and 1, the small item then takes (2,0), and the last item takes
        // (2,1).
        layOut(big, small, last).compactLayout();
        assertEquals(new Point(0, 0), new Point(big.getCellX(), big.getCellY()));
        assertEquals(new Point(2, 0), new Point(small.getCellX(), small.getCellY()));
        assertEquals(new Point(2, 1), new Point(last.getCellX(), last.getCellY()));
    }
}
